/*
 * Stores provinces, municipalities, forecasts and log entries through four object sets, and moves
 * data between the database, a bundled zipped database and a downloaded provinces XML. The
 * constructor builds the sets and then calls CheckVersion, which unzips the bundled database into
 * the cache folder, restores it and reapplies saved favorites. DownloadProvinces must run before
 * ParseProvincies, since the parser reads the file the download writes. GetForecast serves cached
 * forecasts and downloads new ones once the refresh interval has passed, and Locate picks the
 * nearest stored municipality. Failures are mostly printed or logged; GetForecast rethrows
 * connectivity and network errors.
 */
package com.fendazo.aemetweather.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.desandroid.framework.ada.ObjectContext;
import com.desandroid.framework.ada.ObjectSet;
import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.AppPreference;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.entities.Forecast;
import com.fendazo.aemetweather.entities.Log;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.Province;
import com.fendazo.aemetweather.exceptions.ConnectivityException;
import com.fendazo.aemetweather.exceptions.NetworkException;
import com.fendazo.aemetweather.xml.ProvinciesParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataContext extends ObjectContext {

    public ObjectSet<Log> Logs;
    public ObjectSet<Province> Provinces;
    public ObjectSet<Municipality> Municipalities;
    public ObjectSet<Forecast> Forecasts;

    public DataContext(Context pContext) throws  Exception {
        super(pContext);
        // Any exception from creating the sets or from CheckVersion is printed and swallowed, so
        // construction completes and, since the version was not stored, the next start runs the
        // check again.
        try
        {
            Logs = new ObjectSet<Log>(Log.class, this);
            Provinces = new ObjectSet<Province>(Province.class, this);
            Municipalities = new ObjectSet<Municipality>(Municipality.class, this);
            Forecasts = new ObjectSet<Forecast>(Forecast.class, this);

            CheckVersion();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when the stored version differs from the installed versionCode. The database is
     * reseeded from the bundled archive, and the new version is written only after a successful
     * restore, so a failed extraction or restore repeats the reseed on the next start.
     */
    private void CheckVersion() throws  PackageManager.NameNotFoundException, AdaFrameworkException
    {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        int version = sp.getInt(AppPreference.VERSION, AppPreference.VERSION_DEFAULT);
        if(packageInfo.versionCode != version)
        {
            Provinces.fill();

            // These three must run in this order: restore reads from the cache folder the archive
            // was just extracted into, and the temporary files are removed whether or not the
            // restore worked.
            UnzipBackup();
            Boolean restored = RestoreBackup();
            DeleteFiles();

            if (restored)
            {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(AppPreference.VERSION, packageInfo.versionCode);
                editor.commit();
            }
        }
    }

    /**
     * The cache directory holds the extracted backup, the zip archive and the downloaded XML, and
     * it is also the folder given to the inherited backup and restore.
     */
    private File GetFolderPath()
    {
        File path = getContext().getCacheDir();
        return path;
    }

    public File GetBackupPath()
    {
        File folder = GetFolderPath();
        return new File(folder, "BACKUP_database.db.bak");
    }

    public File GetZipPath()
    {
        File folder = GetFolderPath();
        return new File(folder, "BACKUP_database.db.zip");
    }

    public File GetXmlPath()
    {
        File folder = GetFolderPath();
        return new File(folder, "provincias.xml");
    }

    /**
     * Each file is deleted only if present, so missing files are simply skipped.
     */
    public void DeleteFiles()
    {
        File backup = GetBackupPath();
        File zip = GetZipPath();
        File xml = GetXmlPath();

        if(backup.exists()) backup.delete();
        if(zip.exists()) zip.delete();
        if(xml.exists()) xml.delete();
    }

    /**
     * Returns true only when restore succeeded. Favorites are kept in preferences as a
     * comma-separated key list, so after the database is replaced each key is looked up and its
     * municipality marked Favorite again; for example "a,b" gives two lookups.
     */
    public Boolean RestoreBackup()
    {
        Boolean restored = false;

        if(restore(GetFolderPath()))
        {
            restored = true;

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            String favs = sp.getString(AppPreference.FAVORITES, AppPreference.FAVORITES_DEFAULT);
            if(!favs.equals(""))
            {
                // A failing lookup or save stops the remaining keys but leaves the returned value
                // true.
                try
                {
                    String[] keys = favs.split(",");
                    for(String key : keys)
                    {
                        List<Municipality> list = Municipalities.search(false, "Key = ?", new String[]{key}, null, null, null, null, null);
                        // Keys that match no row or several rows are skipped.
                        if(list != null && list.size() == 1)
                        {
                            Municipality municipality = list.get(0);
                            municipality.Favorite = true;
                            municipality.setStatus(2);
                            Municipalities.save(municipality);
                        }
                    }
                }
                catch(AdaFrameworkException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return restored;
    }

    /**
     * Copies the first entry of the bundled raw archive to GetBackupPath in 1024-byte chunks;
     * further entries are ignored. An IOException is printed, not thrown, so CheckVersion still
     * goes on to RestoreBackup.
     */
    public void UnzipBackup()
    {
        try
        {
            InputStream file = getContext().getResources().openRawResource(R.raw.database);
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(file));

            FileOutputStream dest = new FileOutputStream(GetBackupPath());

            // Positions the stream at the first entry's data; read then returns -1 at the end of
            // that entry.
            zip.getNextEntry();

            byte data[] = new byte[1024];
            int count;

            while ((count = zip.read(data)) != -1)
            {
                dest.write(data, 0, count);
            }

            dest.close();
            zip.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Packs the file at GetBackupPath into GetZipPath as a single entry named after the backup
     * file, reading 2048 bytes at a time.
     */
    public void ZipBackup()
    {
        try
        {
            int BUFFER = 2048;

            File zipPath = GetZipPath();
            File backupPath = GetBackupPath();

            FileOutputStream dest = new FileOutputStream(zipPath);
            ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(dest));
            FileInputStream origin = new FileInputStream(backupPath);
            BufferedInputStream backup = new BufferedInputStream(origin, BUFFER);
            ZipEntry entry = new ZipEntry(backupPath.getName());

            zip.putNextEntry(entry);
            byte data[] = new byte[BUFFER];
            int count;

            while ((count = backup.read(data, 0, BUFFER)) != -1)
            {
                zip.write(data, 0, count);
            }

            // Closing zip finishes the archive and closes the file stream beneath it; closing
            // origin releases the backup file.
            origin.close();
            zip.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a backup through the inherited backup method into the same cache folder that
     * RestoreBackup restores from.
     */
    public Boolean CreateBackup()
    {
        File folder = GetFolderPath();
        return backup(folder);
    }

    /**
     * Fetches the provinces XML into GetXmlPath. The server base comes from the aemet.server
     * system property when set, otherwise from the built-in default. Success is judged by the
     * reason phrase being "OK", not by the status code; any other phrase writes nothing, and
     * exceptions are only printed, so ParseProvincies may then read an older file or none.
     */
    public void DownloadProvinces()
    {
        try
        {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(URI.create(System.getProperty("aemet.server", "https://provinces-data.example") + "/public/aemet.xml"));

            HttpResponse res = httpclient.execute(get);
            String message = res.getStatusLine().getReasonPhrase();
            HttpEntity entity = res.getEntity();

            if(message.equals("OK"))
            {
                InputStream instream = entity.getContent();

                FileOutputStream dest = new FileOutputStream(GetXmlPath());

                byte data[] = new byte[1024];
                int count;

                while ((count = instream.read(data)) != -1)
                {
                    dest.write(data, 0, count);
                }

                dest.close();
                instream.close();
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the stored provinces and municipalities with the downloaded XML. deleteDatabase is
     * called only after Xml.parse has finished, so a parse failure leaves existing rows intact.
     * Provinces are saved first, then each municipality gets its Province set from the loop before
     * being added and saved.
     */
    public void ParseProvincies()
    {
        // The file is closed when the try ends, whether the parse succeeds or fails.
        try (InputStream file = new FileInputStream(GetXmlPath()))
        {
            ProvinciesParser parser = new ProvinciesParser();
            Xml.parse(file, Xml.Encoding.UTF_8, parser);

            deleteDatabase();

            for(Province province : parser.Provincies)
            {
                Provinces.add(province);
            }
            Provinces.save();

            for(Province province : parser.Provincies)
            {
                for(Municipality municipality : province.Municipalities)
                {
                    municipality.Province = province;
                    Municipalities.add(municipality);
                }
            }
            Municipalities.save();

            SaveLog("%1$d provincias y  %2$d municipios guardados", Provinces.size(), Municipalities.size());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns favorites ordered by Name, matching Favorite as "1"; returns null rather than a list
     * when the search throws.
     */
    public List<Municipality> GetFavorites()
    {
        List<Municipality> favorites = null;

        try
        {
            favorites = Municipalities.search(false, "Favorite = ?", new String[]{ "1" }, "Name", null, null, null, null);

        } catch (AdaFrameworkException e) {
            e.printStackTrace();
        }

        return favorites;
    }

    public void SaveForecast(Forecast forecast)
    {
        try
        {
            Forecasts.add(forecast);
            Forecasts.save();
            SaveLog("Forecast refreshed: %1$s", forecast.Municipality.Name);
        }
        catch (AdaFrameworkException e) {
            e.printStackTrace();
        }
    }

    public Forecast GetForecast(Municipality municipality) throws ConnectivityException, NetworkException
    {
        return GetForecast(municipality, false);
    }

    /**
     * Looks up the forecast cached for the municipality by its ID. With exactly one match it is
     * returned as is until LastUpdate plus the refresh interval in minutes has passed, or
     * forceUpdate is true; then it is downloaded again and saved. The interval preference is a
     * string parsed as an integer.
     */
    public Forecast GetForecast(Municipality municipality, Boolean forceUpdate) throws ConnectivityException, NetworkException
    {
        Forecast value = null;

        try
        {
            List<Forecast> list = Forecasts.search(false, "Municipality = ?", new String[]{ municipality.getID().toString() }, null, null, null, null, null);
            if(list != null && list.size() == 1)
            {
                value = list.get(0);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                String refreshInterval = sp.getString(AppPreference.REFRESH_INTERVAL, AppPreference.REFRESH_INTERVAL_DEFAULT);

                Calendar now = Calendar.getInstance();
                Calendar update = Calendar.getInstance();
                update.setTime(value.LastUpdate);
                // Example: LastUpdate 10:00 with interval "30" gives 10:30, so a call at 10:31
                // downloads again and a call at 10:20 returns the cached forecast.
                update.add(Calendar.MINUTE, Integer.parseInt(refreshInterval));

                if(forceUpdate || (update.before(now)))
                {
                    // Old stays true only if DownloadForecast throws, which lets the catch tell a
                    // failed refresh of a cached forecast from other failures.
                    value.Old = true;
                    value.Stream = municipality.DownloadForecast(getContext());
                    value.LastUpdate = new Date();
                    value.Old = false;

                    value.setStatus(2);
                    SaveForecast(value);
                }

            }
            else
            {
                // Zero matches and several matches both come here, so a new forecast is downloaded
                // and saved.
                value = new Forecast();
                value.Municipality = municipality;
                value.Stream = municipality.DownloadForecast(getContext());

                SaveForecast(value);
            }
        }
        catch (Exception e)
        {
            // A stale cached forecast is still returned when refreshing it fails
            if(value != null && value.Old) {}
            else if(e.getClass().equals(ConnectivityException.class)) throw (ConnectivityException)e;
            else if(e.getClass().equals(NetworkException.class)) throw (NetworkException)e;
            // Reached for a stale forecast and for any exception whose class is not exactly one of
            // those two (getClass equality, so subclasses land here too); the error is logged and
            // value, possibly null, is returned. A non-numeric interval preference also ends here
            // and returns the cached forecast unrefreshed.
            SaveLog(e);
        }

        return value;
    }

    /**
     * Formats with String.format, so args must fit the positional specifiers in the pattern.
     */
    public void SaveLog(String format, Object... args)
    {
        SaveLog(String.format(format, args));
    }

    /**
     * Logs only the exception's message, not its type or stack trace.
     */
    public void SaveLog(Exception e)
    {
        SaveLog(e.getMessage());
    }

    /**
     * Each message becomes one Log row stamped with the current time and saved at once; a save
     * failure is printed, never propagated.
     */
    public void SaveLog(String message)
    {
        try
        {
            Log log = new Log();
            log.Created = new Date();
            log.Message = message;
            Logs.add(log);
            Logs.save();
        }
        catch (AdaFrameworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored municipality nearest to location within a box of ±0.4 degrees; if none
     * lies inside or an error occurs, the new empty Municipality is returned, not null.
     */
    public Municipality Locate(Location location)
    {
        Municipality CurrentMunicipality = new Municipality();

        try
        {
            Double Latitude = location.getLatitude();
            Double Longitude = location.getLongitude();

            // Search box of 0.4 degrees around the location
            String[] values = new String[4];
            // Example: latitude 40.0 gives bounds 39.6 and 40.4; the same steps give the longitude
            // bounds.
            Latitude -= 0.4;
            values[0] = Latitude.toString();
            Latitude += 0.8;
            values[1] = Latitude.toString();
            Longitude -= 0.4;
            values[2] = Longitude.toString();
            Longitude += 0.8;
            values[3] = Longitude.toString();
            Municipalities.fill("Latitude > ? AND Latitude < ? AND Longitude > ? AND Longitude < ?", values, null);

            // After the +0.8 step each coordinate sits 0.4 above the original, so subtracting 0.4
            // brings it back (40.4 to 40.0) for the log and the distance checks.
            Latitude -= 0.4;
            Longitude -= 0.4;

            SaveLog("Actualización widget: %1$f - %2$f, Municipios cerca: %3$d", Latitude, Longitude, Municipalities.size());
            // Starting at Float.MAX_VALUE lets any real distance win the first comparison.
            Float CurrentDistance = Float.MAX_VALUE;
            for(Municipality municipality : Municipalities)
            {
                // distanceBetween writes the distance in metres to element 0, the only element
                // this loop compares.
                float[] Distance = new float[5];
                Location.distanceBetween(Latitude, Longitude, municipality.Latitude, municipality.Longitude, Distance);
                if(Distance[0] < CurrentDistance)
                {
                    CurrentMunicipality = municipality;
                    CurrentDistance = Distance[0];
                }
            }
            return CurrentMunicipality;
        }
        catch (Exception e)
        {
            SaveLog(e);
        }
        return CurrentMunicipality;
    }
}
