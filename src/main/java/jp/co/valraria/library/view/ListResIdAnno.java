/*
 * Marks a field for ViewUtil.showList and names its row view; flags choose string-resource lookup,
 * grouped number formatting and Boolean unwrapping.
 */
package jp.co.valraria.library.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ListResIdAnno {
	
	int value();//ViewのリソースID

	boolean isResId() default false;//リソースIDかどうかのフラグ
	
	boolean needNumberFormat() default false;//数値のカンマ表示対応
	
	boolean checkable() default false;//チェックボックスを集計するかのフラグ
	
	boolean imageView() default false;
}
