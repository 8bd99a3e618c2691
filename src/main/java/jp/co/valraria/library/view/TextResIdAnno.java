/*
 * Binds a field to the TextView with this id for ViewUtil show and read; flags choose
 * string-resource text or grouped digits.
 */
package jp.co.valraria.library.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextResIdAnno {
	
	int value();//ViewのリソースID

	boolean isResId() default false;//リソースIDかどうかのフラグ
	
	boolean needNumberFormat() default false;//数値のカンマ表示対応
}
