// Stand-in for xUtils 2 (com.lidroid.xutils) @OnRadioGroupCheckedChange: marks a method (RadioGroup, int) bound as checked-change listener of the RadioGroups with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnRadioGroupCheckedChange {
	/** RadioGroup的id */
	int[] value();
}
