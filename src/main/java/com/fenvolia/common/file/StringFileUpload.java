/*
 * Uploads a string as its UTF-8 bytes, rejecting empty text before any connection is made.
 */
package com.fenvolia.common.file;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringFileUpload extends FileUpload<String> {
    @Override
    protected ActionFireResult isValidInput(String s) {
        return Util.isNotEmpty(s)?new ActionFireResult():new ActionFireResult("Can't upload empty text");
    }

    /**
     * Filled from the first string seen and returned for every later call, whatever string is
     * passed, so one instance serves one text. The dry length pass and the real write therefore
     * read the same array; for example, "héllo" gives a length of 6.
     */
    private byte[] inputBytes;
    @Override
    protected Long getInputLength(String s) {
        return (long)getInputBytes(s).length;
    }

    private byte[] getInputBytes(String s){
        if(inputBytes==null){
            try {
                inputBytes = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return inputBytes;
    }


    @Override
    protected InputStream getInputStream(String s) throws IOException {
        return new ByteArrayInputStream(getInputBytes(s));
    }
}
