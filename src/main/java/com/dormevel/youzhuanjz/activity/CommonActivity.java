package com.dormevel.youzhuanjz.activity;

/**
 * 通用网页界面：显示"link"，标题取自网页，与分类加载页面相同
 */
public class CommonActivity extends AllClassifyActivity {

}
