package tellalio.me.flashstoragegames.structures;

/**
 * One game's details. file is JSON text: "[]" or an array of objects with "download_link";
 * altFile is a path on the host, used when file is "[]".
 */
public class GameFullStructure {
    private String file;
    private String altFile;

    public String getFile() {
        return file;
    }

    public String getAltFile() {
        return altFile;
    }
}
