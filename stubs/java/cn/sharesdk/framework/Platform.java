// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform): a sharing platform known by its NAME.
package cn.sharesdk.framework;

public class Platform {

	private String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
