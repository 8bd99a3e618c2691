/*
 * Links a field holding "1", "2" or "3" to the RadioGroup value and its buttons case1 to case3,
 * for ViewUtil show and read.
 */
package jp.co.valraria.library.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD,ElementType.TYPE })
public @interface RadioResIdAnno {
	int value();// ViewのリソースID

	int case1();// ViewのリソースID

	int case2();// ViewのリソースID

	int case3() default 0;// ViewのリソースID
}
