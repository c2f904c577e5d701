/*
 * Builds label/value rows that describe the device and its battery for display, and also answers
 * standalone queries for storage size, root status and kernel version. A single lazily created
 * instance holds a context, which every method uses to load localized labels and reach system
 * services. getInfosData hands off to one of two builders. Each builder creates InfoBean rows in a
 * fixed order and appends a row only when its value string is non-empty, so missing data shortens
 * the list rather than leaving blank rows. The device builder relies on private helpers for screen
 * diagonal, RAM (chosen by API level) and storage, while the battery builder reads one battery
 * broadcast and derives every battery row from it.
 */
package com.leaf.filemaster.infos.helper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.leaf.filemaster.R;
import com.leaf.filemaster.base.LeafApplication;
import com.leaf.filemaster.infos.InfosFragment;
import com.leaf.filemaster.infos.bean.InfoBean;
import com.leaf.filemaster.utility.CommonUtil;
import com.leaf.filemaster.utility.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * utility to obtain device and battery infos
 *
 */
public class InfosDataHelper {

    private static final String TAG = "InfosDataHelper";

    /**
     * Context taken once in the constructor; every getString and getSystemService call in this
     * class goes through it.
     */
    private Context mContext;

    /**
     * Cached singleton, assigned on the first getInstance call and never cleared.
     */
    private static InfosDataHelper infosDataHelper;

    private InfosDataHelper() {
        mContext = LeafApplication.getContext();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InfosDataHelper getInstance() {
        if (infosDataHelper == null) {
            infosDataHelper = new InfosDataHelper();
        }
        return infosDataHelper;
    }

    /**
     * obtain infos data for the given type
     *
     * @param type
     * @return
     */
    public List<InfoBean> getInfosData(int type) {
        // TYPE_BATTERY selects battery data; any other value returns device data.
        return type == InfosFragment.TYPE_BATTERY ? getBatteryInfosData() : getDeviceInfosDatas();
    }

    /**
     * get device infos
     *
     * @return
     */
    public List<InfoBean> getDeviceInfosDatas() {
        // Rows are appended in display order: OS version, API level, model, brand, board, IMEI,
        // screen size, resolution, density, total and available RAM, then total and available
        // storage.
        List<InfoBean> infosList = new ArrayList<>();
        InfoBean androidVersion = new InfoBean();
        InfoBean modelInfo = new InfoBean();

        androidVersion.key = mContext.getString(R.string.android_version);
        androidVersion.value = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(androidVersion.value)) {
            infosList.add(androidVersion);
        }

        InfoBean mApiLevel = new InfoBean();
        mApiLevel.key = mContext.getString(R.string.api_level);
        // SDK_INT is always a number, so this value is never empty and the row is always added.
        mApiLevel.value = String.valueOf(Build.VERSION.SDK_INT);
        if (!TextUtils.isEmpty(mApiLevel.value)) {
            infosList.add(mApiLevel);
        }

        modelInfo.key = mContext.getString(R.string.model);
        modelInfo.value = Build.MODEL;
        if (!TextUtils.isEmpty(modelInfo.value)) {
            infosList.add(modelInfo);
        }

        InfoBean brandInfo = new InfoBean();
        brandInfo.key = mContext.getString(R.string.brand);
        brandInfo.value = Build.BRAND;
        if (!TextUtils.isEmpty(brandInfo.value)) {
            infosList.add(brandInfo);
        }

        InfoBean boardInfo = new InfoBean();
        boardInfo.key = mContext.getString(R.string.board);
        boardInfo.value = Build.BOARD;
        if (!TextUtils.isEmpty(boardInfo.value)) {
            infosList.add(boardInfo);
        }

        InfoBean IMEI = new InfoBean();
        IMEI.key = mContext.getString(R.string.imei);
        // getDeviceId can return null, for example on devices without telephony, and the isEmpty
        // check then drops the IMEI row; the call needs the phone-state permission.
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        IMEI.value = tm.getDeviceId();
        if (!TextUtils.isEmpty(IMEI.value)) {
            infosList.add(IMEI);
        }

        // screen
        InfoBean screenSize = new InfoBean();
        screenSize.key = mContext.getString(R.string.screen_size);
        // getScreenInches returns null when the computed diagonal is not positive, and in that
        // case the check skips the row.
        screenSize.value = getScreenInches();
        if (!TextUtils.isEmpty(screenSize.value)) {
            infosList.add(screenSize);
        }

        int[] size = UiUtil.getScreenSize();
        // Joins the two entries of UiUtil.getScreenSize, index 0 then index 1, into a string such
        // as "1080x1920" plus the pixels label; the string always contains the "x", so this row is
        // always added.
        String pixels = size[0] + "x" + size[1] + " "
                + mContext.getString(R.string.pixels);
        InfoBean resolution = new InfoBean();
        resolution.key = mContext.getString(R.string.screen_resolution);
        resolution.value = pixels;
        if (!TextUtils.isEmpty(resolution.value)) {
            infosList.add(resolution);
        }

        int density = mContext.getResources().getDisplayMetrics().densityDpi;
        InfoBean densityInfo = new InfoBean();
        densityInfo.key = mContext.getString(R.string.screen_density);
        // Uses the density bucket from the resource display metrics, shown as for example "480
        // dpi".
        densityInfo.value = String.valueOf(density) + " " + "dpi";
        if (!TextUtils.isEmpty(densityInfo.value)) {
            infosList.add(densityInfo);
        }

        /* RAM information. */
        String[] ramInfo;
        // From API 16 ActivityManager.MemoryInfo exposes totalMem, so the framework figures are
        // used; older releases fall back to parsing /proc/meminfo. Both helpers return {total,
        // available} as formatted strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ramInfo = getTotalRAM();
        } else {
            ramInfo = getMemorySize();
        }

        InfoBean totalMemory = new InfoBean();
        totalMemory.key = mContext.getString(R.string.total_ram);
        totalMemory.value = ramInfo[0];
        if (!TextUtils.isEmpty(totalMemory.value)) {
            infosList.add(totalMemory);
        }

        InfoBean freeMemory = new InfoBean();
        freeMemory.key = mContext.getString(R.string.available_ram);
        freeMemory.value = ramInfo[1];
        if (!TextUtils.isEmpty(freeMemory.value)) {
            infosList.add(freeMemory);
        }

        /* Internal storage information. */
        String[] sdcardStorages_one = getSdcardStorage();
        // These figures come from getSdcardStorage, which measures the directory returned by
        // Environment.getExternalStorageDirectory: index 0 is the total and index 1 is what is
        // available.
        InfoBean totalStorage = new InfoBean();
        totalStorage.key = mContext.getString(R.string.internal_storage);
        totalStorage.value = sdcardStorages_one[0];
        if (!TextUtils.isEmpty(totalStorage.value)) {
            infosList.add(totalStorage);
        }

        InfoBean freeStorage = new InfoBean();
        freeStorage.key = mContext.getString(R.string.available_storage);
        freeStorage.value = sdcardStorages_one[1];
        if (!TextUtils.isEmpty(freeStorage.value)) {
            infosList.add(freeStorage);
        }

        return infosList;
    }


    /**
     * get battery infos
     *
     * @return
     */
    public List<InfoBean> getBatteryInfosData() {

        List<InfoBean> infosList = new ArrayList<>();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing; it only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so every battery row reflects a single snapshot taken at
        // this call.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales level to a percentage of the reported scale, for example level 45 with scale 50
        // gives 90.0; the float cast avoids integer division. If both extras are absent, the -1
        // defaults give -100 / -1 = 100.
        float batteryPct = (level * 100) / (float) scale;
        // The cast truncates rather than rounds, so 89.9 becomes 89.
        int batteryLevel = (int) batteryPct;
        boolean isCharging = false, usbCharge = false, acCharge = false, wireCharge = false;

        /* battery status */
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery counts as charging too, so a full device still on the charger reports the
        // charging status.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL) {
            isCharging = true;
        }
        /* How are we charging? */
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // Each flag matches exactly one plug constant; an unplugged value of 0, or the -1 default,
        // matches none, and the power source row then falls back to the battery label.
        usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
        acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
        wireCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
        String healthBattey = null;
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // Turns the health code into a localized label; any other code, including the -1 default,
        // leaves healthBattey null, so the health row is skipped later.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthBattey = mContext.getString(R.string.cold);
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthBattey = mContext.getString(R.string.dead);
                break;

            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthBattey = mContext.getString(R.string.good);
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthBattey = mContext.getString(R.string.overHeat);
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthBattey = mContext.getString(R.string.over_voltage);
                break;

            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthBattey = mContext.getString(R.string.unknown);
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthBattey = mContext.getString(R.string.unspecified_failure);
                break;

            default:
                break;
        }
        String technology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        int temperatureExtra = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The temperature extra is in tenths of a degree Celsius; multiplying by 10 and then
        // dividing by 100 is the same as dividing by 10, so 315 becomes 31.5 and the -1 default
        // becomes -0.1.
        float temperature = temperatureExtra * 10 / (float) 100;
        // The voltage extra is in millivolts; it is shown as the raw number followed by the mv
        // label, for example 4200.
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        String icon = batteryStatus.getStringExtra(BatteryManager.EXTRA_ICON_SMALL);

        Log.d(TAG, "home batteryPct: " + batteryPct + " isCharging:" + isCharging
                + " usbCharge:" + usbCharge + " acCharge:" + acCharge + " wireCharge:"
                + wireCharge);

        // Rows follow this order: health, level, power source, status, technology, temperature,
        // voltage. Values built by concatenation can never be empty, so only the health and
        // technology rows can be dropped.
        InfoBean h = new InfoBean();
        h.key = mContext.getString(R.string.health);
        h.value = healthBattey;
        if (!TextUtils.isEmpty(h.value)) {
            infosList.add(h);
        }

        InfoBean l = new InfoBean();
        l.key = mContext.getString(R.string.level);
        l.value = String.valueOf(batteryLevel) + "%";
        if (!TextUtils.isEmpty(l.value)) {
            infosList.add(l);
        }

        InfoBean ps = new InfoBean();
        ps.key = mContext.getString(R.string.power_source);
        // AC takes priority over USB, and USB over wireless, so only one source is ever reported.
        if (acCharge) {
            ps.value = mContext.getString(R.string.ac_charger);
        } else if (usbCharge) {
            ps.value = mContext.getString(R.string.usb_port);
        } else if (wireCharge) {
            ps.value = mContext.getString(R.string.wire_charger);
        } else {
            ps.value = mContext.getString(R.string.battery);
        }
        if (!TextUtils.isEmpty(ps.value)) {
            infosList.add(ps);
        }

        InfoBean cs = new InfoBean();
        cs.key = mContext.getString(R.string.status);
        if (isCharging) {
            cs.value = mContext.getString(R.string.charging);
        } else {
            cs.value = mContext.getString(R.string.disCharging);
        }
        if (!TextUtils.isEmpty(cs.value)) {
            infosList.add(cs);
        }

        InfoBean tc = new InfoBean();
        tc.key = mContext.getString(R.string.technology);
        tc.value = technology;
        if (!TextUtils.isEmpty(tc.value)) {
            infosList.add(tc);
        }

        InfoBean t = new InfoBean();
        t.key = mContext.getString(R.string.temperature);
        t.value = String.valueOf(temperature) + "\u00b0C";
        if (!TextUtils.isEmpty(t.value)) {
            infosList.add(t);
        }

        InfoBean vl = new InfoBean();
        vl.key = mContext.getString(R.string.voltage);
        vl.value = String.valueOf(voltage) + mContext.getString(R.string.mv);
        if (!TextUtils.isEmpty(vl.value)) {
            infosList.add(vl);
        }

        return infosList;
    }

    /**
     * obtain screen inches
     *
     * @return
     */
    private String getScreenInches() {
        String screenInche = null;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Dividing each pixel dimension by densityDpi gives an approximate side length in inches,
        // and the diagonal follows from Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25
        // and 4.0, and sqrt(5.0625 + 16) = 4.589, shown as 4.59. densityDpi is a density bucket
        // rather than the measured xdpi/ydpi, so the result is an estimate.
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        // A diagonal of zero (zero width and height) leaves screenInche null, which tells the
        // caller to omit the row.
        if (screenInches > 0) {
            screenInche = formatDouble(screenInches) + " "
                    + mContext.getString(R.string.inches);
        }

        return screenInche;
    }

    /**
     * The "#.00" pattern always prints two decimals and drops a leading zero below one, so 4.589
     * becomes "4.59" and 0.5 becomes ".50". DecimalFormat rounds half-even by default.
     */
    public String formatDouble(double d) {
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(d);
    }

    /**
     * obtain total memory and available memory, SDK >= 16
     *
     * @return
     */
    @TargetApi(16)
    private String[] getTotalRAM() {
        String[] result = new String[2];
        ActivityManager actManager = (ActivityManager) mContext.
                getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills memInfo in place; totalMem and availMem are already in bytes, so
        // they go straight to formatSize.
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        long freeMemory = memInfo.availMem;

        result[0] = CommonUtil.formatSize(mContext, totalMemory);
        result[1] = CommonUtil.formatSize(mContext, freeMemory);
        return result;
    }

    /**
     * obtain total memory and available memory in /proc/meminfo
     *
     * @return
     */
    private String[] getMemorySize() {

        /*
         * Parse /proc/meminfo line by line and add values.
         */
        Pattern PATTERN = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        String[] result = new String[2];
        long totalMemory = 0;
        long freeMemory = 0;
        try {
            // /proc/meminfo lines look like "MemTotal:   2048000 kB". The pattern needs letters
            // directly before the colon, so lines such as "Active(anon):" never match, and only
            // the number after the colon is captured.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = PATTERN.matcher(line);
                if (m.find()) {
                    String name = m.group(1);
                    String size = m.group(2);
                    // Total comes from MemTotal alone, while available is the sum MemFree +
                    // Buffers + Cached + SwapFree. For example, 100000 + 20000 + 300000 + 0 kB
                    // gives 420000 kB.
                    if (name.equalsIgnoreCase("MemTotal")) {
                        totalMemory = Long.parseLong(size);
                    } else if (name.equalsIgnoreCase("MemFree")
                            || name.equalsIgnoreCase("Buffers")
                            || name.equalsIgnoreCase("Cached")
                            || name.equalsIgnoreCase("SwapFree")) {
                        freeMemory += Long.parseLong(size);

                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // An IOException is only printed. Whatever was summed before it, or 0 if nothing was
            // read, is still formatted and returned.
            e.printStackTrace();
        }

        // values are in kB, convert to bytes
        result[0] = CommonUtil.formatSize(mContext, totalMemory * 1024);
        result[1] = CommonUtil.formatSize(mContext, freeMemory * 1024);

        return result;
    }

    /**
     * get total storage and available storage in sdcard
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public String[] getSdcardStorage() {
        // Index 0 holds the formatted total size and index 1 the formatted available size.
        String[] result = new String[2];
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());
        long totalSize = 0;
        long availableSize = 0;
        // From API 18 the long getters are used. Older releases use the int getters, but their
        // results are stored in long locals first, so the multiplication is done in long
        // arithmetic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSizeLong = statFs.getBlockSizeLong();
            long blockCount = statFs.getBlockCountLong();
            // Total is block size times block count, for example 4096 × 1,000,000 = 4,096,000,000
            // bytes; available counts only the blocks open to applications, not every free block.
            totalSize = blockSizeLong * blockCount;
            availableSize = blockSizeLong
                    * statFs.getAvailableBlocksLong();
        } else {
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            totalSize = blockSize * blockCount;
            availableSize = blockSize * statFs.getAvailableBlocks();
        }
        result[0] = CommonUtil.formatSize(mContext, totalSize);
        result[1] = CommonUtil.formatSize(mContext, availableSize);
        return result;
    }

    /**
     * get total storage and available storage in sdcard
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public long[] getSdcardStorageSize() {
        // Does the same StatFs computation as getSdcardStorage but returns raw byte counts (index
        // 0 total, index 1 available) for callers that need numbers instead of display text.
        long[] result = new long[2];
        File path = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(path.getAbsolutePath());
        long totalSize = 0;
        long availableSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSizeLong = statFs.getBlockSizeLong();
            long blockCount = statFs.getBlockCountLong();
            totalSize = blockSizeLong * blockCount;
            availableSize = blockSizeLong
                    * statFs.getAvailableBlocksLong();
        } else {
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            totalSize = blockSize * blockCount;
            availableSize = blockSize * statFs.getAvailableBlocks();
        }
        result[0] = totalSize;
        result[1] = availableSize;
        return result;
    }

    /**
     * is device rooted
     *
     * @return
     */
    public boolean isRooted() {
        String buildTags = Build.TAGS;
        // Build.TAGS containing "test-keys" means the system image was signed with test keys
        // rather than release keys, which counts as rooted here.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            // Checks for a superuser package at a fixed system path; any exception from the file
            // check is ignored and detection moves on to the command probes.
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }
        // Each probe runs "which su", and a zero exit means a su binary was found. The || chain
        // stops at the first success, trying the two absolute paths of which before the bare
        // command that relies on PATH. Each probe blocks in waitFor until its process ends.
        return canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su");
    }

    /**
     * execute command
     *
     * @param command
     * @return
     */
    private static boolean canExecuteCommand(String command) {
        boolean executedSuccesfully;
        try {
            // The call counts as successful only when the process exits with code 0.
            Process process = Runtime.getRuntime().exec(command);
            executedSuccesfully = process.waitFor() == 0;
            // destroy runs only after waitFor has returned, so it releases an already finished
            // process.
            process.destroy();
        } catch (Exception e) {
            executedSuccesfully = false;
        }

        return executedSuccesfully;
    }

    public String readKernelVersion() {
        try {
            Process process = Runtime.getRuntime().exec("uname -a");
            // The exit code is awaited first and then picks the stream: standard output on 0,
            // standard error otherwise.
            int result = process.waitFor();
            InputStream in;
            if (result == 0) {
                in = process.getInputStream();
            } else {
                in = process.getErrorStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

            // Only the first line is returned, and an empty stream makes readLine return null,
            // which is passed back as is. Any exception is turned into an "ERROR: " string, so
            // this method never throws.
            String line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (Exception e) {
            return "ERROR: " + e.getMessage();
        }
    }
}
