/*
 * Same shape as GradeChannelBean, under a type of its own with no added fields.
 */
package com.android.tiantianhaokan.two;

public class StudyChannelBean extends GradeChannelBean {
}
