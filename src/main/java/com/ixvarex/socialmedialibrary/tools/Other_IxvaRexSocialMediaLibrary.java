package com.ixvarex.socialmedialibrary.tools;

public class Other_IxvaRexSocialMediaLibrary {

	/**
	* Gets a class from its full name
	* @param packageNameAndClassName (example: "com.ixvarex.socialmedialibrary.facebook.IxvaRex_BaseFacebookActivity")
	* 
	* @return the class, or null if there is no class of that name
	* */
	public static Class<?> getClass(String packageNameAndClassName) {
		try {
			return Class.forName(packageNameAndClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
