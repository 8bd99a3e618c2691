package jp.co.valraria.library.other;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is validate util<br>
 */
public class ValidateUtil{

	private ValidateUtil(){

	}
	
	/**
	 * return names of fields whose getter returns null or empty string.
	 * 
	 * @param dto DTO to check.
	 * @param fieldNames names of fields to check.
	 * @return list of null or empty field names.
	 */
	public static final List<String> getNullList(Object dto,String[] fieldNames){
		
		final List<String> nullFieldList = new ArrayList<String>();
		
		// Names are reported in the given order, and a duplicate name is reported twice. A field
		// without a public getter throws RuntimeException from ReflectUtil.get.
		for(String fieldName : fieldNames){
			
			final Object value = ReflectUtil.get(fieldName, dto);
			
			if(value == null){
				nullFieldList.add(fieldName);
				continue;
			}

			// Only a String equal to "" counts as empty; 0 or whitespace does not.
			if(value.equals("")){
				nullFieldList.add(fieldName);
				continue;
			}
			
		}
		
		return nullFieldList;
	}

	/**
	 * DTOの指定のフィールドに未入力(nullまたは空文字)のものがあるか検索するメソッドです。<br>
	 *
	 * @param dto 検査するDTO
	 * @param fieldNames 検査するフィールド名
	 * @return 未入力のフィールドがあればtrue
	 */
	public static final boolean hasNull(Object dto,String[] fieldNames){

		final List<String> nullStringCheck = getNullList(dto,fieldNames);

		if(nullStringCheck.isEmpty()){
			return false;
		}

		return true;

	}


}
