/*
 * Marks a String field whose file path ViewUtil.show decodes into the ImageView with this id.
 */
package jp.co.valraria.library.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ImageResIdAnno {
	
	int value();//画像となるViewのリソースID

}
