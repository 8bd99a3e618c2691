package com.ixvarex.socialmedialibrary.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class TextFiles_IxvaRexSocialMediaLibrary {

    /**
     * Appends a line to the end of the text file.
     * @param textFile
     * @param text
     * */
    public static void appendLineToTextFile(File textFile, String text){
          try
          {
        	  // Opening in append mode creates the file if it does not exist. println ends the
        	  // text with the platform line separator.
        	  PrintWriter  out = new PrintWriter(new BufferedWriter(new FileWriter(textFile, true)));
              out.println(text);
              out.close();
          }catch (IOException e) {
              // Failure to open the file is only printed. The caller gets no signal that the line
              // was not written.
              e.printStackTrace();
          }
         }
}
