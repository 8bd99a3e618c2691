/*
 * Converts between camelCase field names and upper-case, underscore-separated column names, and
 * capitalises the first letter of a string to build accessor names.
 */
package jp.co.valraria.library.other;

/**
 *  文字列変換のユーティリティ<br>
 *
 */
public class StringUtil {

    //============================== constructor ==============================
    private StringUtil() {
        super();
    }

    //============================== public ==============================
    /**
     * フィールド名をDBのカラム名に変換します。
     *
     * @param fieldName フィールド名
     * @return カラム名
     */
    public static String changeToColumnName(String fieldName) {

        final StringBuilder columnName = new StringBuilder();

        for (int i = 0; i < fieldName.length(); i++) {

            Character character = fieldName.charAt(i);
            boolean upper = Character.isUpperCase(character);

            // Each upper-case letter starts a new word and gets an underscore before it, so
            // "userName" becomes "USER_NAME" and a name that starts upper-case, such as "Id",
            // becomes "_ID".
            if (upper) {
                columnName.append("_");
            } else {
                character = Character.toUpperCase(character);
            }

            columnName.append(character);


        }

        return columnName.toString();

    }

    /**
     * 引数をカラム名をフィールド名に変換
     *
     * @param columnName カラム名
     * @return カラム名を変換したフィールド名
     */
    public static String changeToFieldName(String columnName) {

        final StringBuilder stringBuilder = new StringBuilder();
        boolean lastFlag = false;

        for (int i = 0; i < columnName.length(); i++) {

            Character character = columnName.charAt(i);

            int number = character.compareTo("_".charAt(0));

            if (number == 0) {

                lastFlag = true;

            } else {

                // The letter after an underscore is kept as given and all others are lowered, so
                // "USER_NAME" becomes "userName" but "user_name" becomes "username"; the
                // underscores themselves are dropped.
                if (lastFlag) {

                    stringBuilder.append(character);
                    lastFlag = false;

                } else {

                    character = Character.toLowerCase(character);
                    stringBuilder.append(character);

                }

            }

        }

        return stringBuilder.toString();

    }

    /**
     * 最初の一文字大文字
     * @param str 文字列。
     * @return 文字列の１文字目を大文字にしたもの。
     */
    public static String toUpperFirst(String str) {
        // str must hold at least one character, since an empty string makes charAt(0) throw;
        // "name" becomes "Name".
        StringBuilder result = new StringBuilder(String.valueOf(Character.toUpperCase(str.charAt(0)))).append(str.substring(1));
        return result.toString();
    }


}
