package zalvofen.genuineidmrz;

/**
 * IMAGE_DIRECTORY_NAME is the subfolder that getOutputMediaFile creates under the public Pictures
 * directory.
 */
public class Config {
    // Directory name to store captured images
    public static final String IMAGE_DIRECTORY_NAME = "Genuine ID Verified Documents";
}
