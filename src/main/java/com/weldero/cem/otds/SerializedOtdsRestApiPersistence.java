/*
 * Stores the secret as one Java-serialized String in the file named at construction; saving
 * replaces the file, and loading reads back that single object.
 */
package com.weldero.cem.otds;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utilizes a serialized file to persist the credentials.
 * 
 * @see OtdsRestApiPersistence
 */
public class SerializedOtdsRestApiPersistence implements OtdsRestApiPersistence {

	private String file;
	
	public SerializedOtdsRestApiPersistence(final String file){
		this.file = file;
	}
	
	public String loadSecret() {
		String result = null;
		
		try (FileInputStream fis = new FileInputStream(file);
	         ObjectInputStream ois = new ObjectInputStream(fis)) {

			// Any failure, including a missing file or an object that is not a String, leaves
			// result null.
			result = (String) ois.readObject();
		}
		catch (Exception e) {
			// return null.
		}
		return result;
	}

	public void saveSecret(final String secret) throws Exception{
		try (FileOutputStream fos = new FileOutputStream(file);
		     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
        	// FileOutputStream truncates an existing file, so each save replaces the previous
        	// secret; errors go to the caller.
        	oos.writeObject(secret);
        }
	}
}
