/*
 * Holds fixed strings used elsewhere in the app: a folder name for saved images, a storage path
 * and an upload endpoint.
 */
package com.talretor.genuineidmobilemrz.configuration;

public class Config {

	// Directory name to store captured images
    public static final String IMAGE_DIRECTORY_NAME = "Genuine ID Verified Documents";
    
    public static final String TALRETOR_CONFIGURATION_PATH = "/storage/sdcard0/talretor"; 
    
    public static final String FILE_UPLOAD_URL = "http://203.0.113.10:5043/inspectionjob";
}
