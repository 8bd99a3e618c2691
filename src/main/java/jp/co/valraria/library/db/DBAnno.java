/*
 * Marks the fields that DBWrapper maps to table columns.
 */
package jp.co.valraria.library.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is needed so reflection can read datatype.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DBAnno {

	// integer primary , text , null , autoincrement(付与する場合はprimaryを先頭に)
	String datatype();
}
