/*
 * Same shape as GradeListBean, under a type of its own with no added fields.
 */
package com.android.tiantianhaokan.two;

public class StudyListBean extends GradeListBean {
}
