/*
 * Persists shows and their password-protected content packages under the app's files dir, and
 * extracts packages into the cache. Paths come from showFile, packageDir and packageFile, with
 * package URIs URL-encoded into file names. The per-show codes and removals tables are read,
 * changed and written back through readProperties and writeProperties. Each construction first
 * deletes packages whose removal time has passed, judged by the device clock.
 */
package pl.talmerix.am.mobile.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.lingala.zip4j.ZipFile;

import pl.talmerix.am.mobile.model.Show;
import pl.talmerix.am.mobile.model.ShowPackage;

/**
 * The app's local store in its files dir: shows/<id>.properties holds a show, and the folder
 * shows/<id>/ its package codes (codes.properties), the time each package goes
 * (removals.properties) and the packages themselves (<packageUri>.zip).
 */
public class StorageManager {
    private final File showsDir;
    private final File cacheDir;

    public StorageManager(Context context) {
        showsDir = new File(context.getFilesDir(), "shows");
        cacheDir = context.getCacheDir();
        // Creates the folder first so that showsDir.list() in getShowIds has a folder to list.
        showsDir.mkdirs();
        removeExpiredPackages();
    }

    /**
     * Shows fetched from the server carry no score mark, so a stored mark is kept.
     */
    public void storeShow(Show show) throws IOException {
        // Reads the stored show before writing, so a stored voted mark survives a refresh from the
        // server; the rest of the file is replaced.
        Show stored = getShow(show.getId());
        if (stored != null && stored.getVoted()) {
            show.setVoted(true);
        }
        try (OutputStream out = new FileOutputStream(showFile(show.getId()))) {
            show.storeToPropertiesFile(out);
        }
    }

    /**
     * Returns null when the show is not stored or can't be read.
     */
    public Show getShow(Long id) {
        // Any IOException, including a missing file, gives null.
        try (InputStream in = new FileInputStream(showFile(id))) {
            return Show.parsePropertiesFile(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the stored show with this access code, or null.
     */
    public Show getShow(String accessCode) {
        // Scans linearly, reading every stored show; a null accessCode never matches.
        for (Long id : getShowIds()) {
            Show show = getShow(id);
            if (show != null && accessCode != null && accessCode.equals(show.getAccessCode())) {
                return show;
            }
        }
        return null;
    }

    /**
     * The stored shows' ids in ascending order.
     */
    public List<Long> getShowIds() {
        List<Long> ids = new ArrayList<>();
        // Counts only <id>.properties files; the per-show <id> folders beside them are skipped.
        for (String name : showsDir.list()) {
            if (name.endsWith(".properties")) {
                ids.add(Long.parseLong(name.substring(0, name.length() - ".properties".length())));
            }
        }
        Collections.sort(ids);
        return ids;
    }

    public boolean containsAccessCode(Long id) {
        Show show = getShow(id);
        // An empty code counts as no code.
        return show != null && show.getAccessCode() != null && !show.getAccessCode().isEmpty();
    }

    public void markAsVoted(Long id) {
        Show show = getShow(id);
        if (show != null) {
            show.setVoted(true);
            try {
                storeShow(show);
            } catch (IOException e) {
                // A failed write surfaces as an unchecked exception; an unknown id is ignored.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Removes the show with its package codes and packages.
     */
    public void removeFilm(Long id) {
        // Empties the folder first, because File.delete does not remove a folder that still holds
        // files.
        File[] files = packageDir(id).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        packageDir(id).delete();
        showFile(id).delete();
    }

    public void storeResourceCode(Long id, String packageUri, String code) throws IOException {
        // Other packages' codes in the file are kept, and the same packageUri replaces its old
        // code.
        Properties codes = readProperties(id, "codes.properties");
        codes.setProperty(packageUri, code);
        writeProperties(id, "codes.properties", codes);
    }

    public String getResourceCode(Long id, String packageUri) throws IOException {
        return readProperties(id, "codes.properties").getProperty(packageUri);
    }

    public boolean containsFilm(Long id, String packageUri) {
        return packageFile(id, packageUri).exists();
    }

    /**
     * The stream to copy a downloaded package into. The package is removed once endTime plus
     * TimeConst.REMOVE_RESOURCE_DELAY_TIME has passed.
     */
    public FileOutputStream getFileStreamToStorePackageResource(Long id, String packageUri, long endTime) throws IOException {
        Properties removals = readProperties(id, "removals.properties");
        // Records the removal time before the file is opened, so the package is scheduled for
        // removal even if the copy fails part-way. The caller must close the returned stream.
        removals.setProperty(packageUri, "" + (endTime + TimeConst.REMOVE_RESOURCE_DELAY_TIME));
        writeProperties(id, "removals.properties", removals);
        return new FileOutputStream(packageFile(id, packageUri));
    }

    /**
     * Decodes the package, a zip whose password is the code, into the cache. An entry the package
     * lacks leaves its Uri null; a wrong code throws.
     */
    public ShowPackage generateShowPackage(Long id, String packageUri, String code) throws IOException {
        // Gives each show and package its own cache folder, named with the encoded URI.
        File outDir = new File(cacheDir, "show_" + id + "_" + fileName(packageUri));
        // zip4j's ZipException is an IOException, so extraction failures pass to the caller.
        ZipFile zip = new ZipFile(packageFile(id, packageUri), code.toCharArray());
        zip.extractAll(outDir.getPath());
        ShowPackage showPackage = new ShowPackage();
        showPackage.setAudioSubtitleUri(entryUri(outDir, "audio_subtitle"));
        showPackage.setTxtSubtitleUri(entryUri(outDir, "txt_subtitle"));
        showPackage.setAudioAudiodescrUri(entryUri(outDir, "audio_audiodescr"));
        return showPackage;
    }

    private Uri entryUri(File dir, String entry) {
        for (File file : dir.listFiles()) {
            // Matches the bare name or the name with any extension, for example txt_subtitle or
            // txt_subtitle.srt, but not txt_subtitle_2.
            if (file.getName().equals(entry) || file.getName().startsWith(entry + ".")) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    private void removeExpiredPackages() {
        for (Long id : getShowIds()) {
            try {
                Properties removals = readProperties(id, "removals.properties");
                boolean removed = false;
                for (String packageUri : removals.stringPropertyNames()) {
                    // Compares against the device clock; a time equal to now is kept until the
                    // next run.
                    if (Long.parseLong(removals.getProperty(packageUri)) < System.currentTimeMillis()) {
                        packageFile(id, packageUri).delete();
                        removals.remove(packageUri);
                        removed = true;
                    }
                }
                if (removed) {
                    // Rewrites the table only when something was removed.
                    writeProperties(id, "removals.properties", removals);
                }
            } catch (IOException e) {
                // the packages stay until the next try
            }
        }
    }

    private Properties readProperties(Long id, String name) throws IOException {
        Properties props = new Properties();
        // A missing file gives empty properties, so a first write needs no setup.
        try (InputStream in = new FileInputStream(new File(packageDir(id), name))) {
            props.load(in);
        } catch (FileNotFoundException e) {
            // nothing stored yet
        }
        return props;
    }

    private void writeProperties(Long id, String name, Properties props) throws IOException {
        // Creates shows/<id>/ on the first write for a show.
        packageDir(id).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(packageDir(id), name))) {
            props.store(out, "");
        }
    }

    private File showFile(Long id) {
        return new File(showsDir, id + ".properties");
    }

    private File packageDir(Long id) {
        return new File(showsDir, "" + id);
    }

    private File packageFile(Long id, String packageUri) {
        return new File(packageDir(id), fileName(packageUri) + ".zip");
    }

    private static String fileName(String packageUri) {
        try {
            // Encoding keeps a URI's slashes and colons out of paths, so res/pl 1 becomes
            // res%2Fpl+1. UTF-8 is a required charset, so the catch is not reached for it.
            return URLEncoder.encode(packageUri, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
