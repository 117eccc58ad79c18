/*
 * Holds one mutable static setting; changing it moves both where images are saved and where the
 * gallery looks.
 */
package unnamed;

public class AppConfig
{
    /**
     * Folder in external storage that ScanActivity saves into and the gallery reads.
     */
    public static String folderName = "magnifier";
}
