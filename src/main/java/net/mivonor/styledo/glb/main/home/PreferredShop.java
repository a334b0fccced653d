/*
 * Reorders the home screen's shop items so that shops on a server-supplied preferred list come
 * first, each group shuffled. The constructor starts `loadPreferShopList`, which checks the
 * component's "preferShop" properties and may fetch the list in the background. The fetched list
 * is saved as a serialized map of save time and shop numbers, in a file named after the signed-in
 * user. `dataProcessing` later reads that file to split and reorder the items. The two parts share
 * data only through this file, so `dataProcessing` sees whatever the last completed request saved,
 * or nothing.
 */
package net.mivonor.styledo.glb.main.home;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.AuthManager;
import net.mivonor.net.HttpRequest;
import net.mivonor.util.DataUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;

public class PreferredShop {
    final Context context;
    final ComponentView home;
    static final String TAG = "PreferredShop";
    /**
     * Keys of the serialized map written by the background task and read back by `dataProcessing`
     * and the refresh check.
     */
    static final String PREFER_SHOP_LIST = "list";
    static final String PREFER_SHOP_SAVE_TIME = "saveTime";
    /**
     * Loading starts as soon as the object is built, so the first `dataProcessing` call can run
     * before the request finishes and use an older file.
     */
    public PreferredShop(final Context context, final ComponentView home) {
        this.context = context;
        this.home = home;
        // load preferred shop list
        dataLoad(home);
    }

    /**
     * Rewrites the given list in place: items whose "shop_no" is a key of the saved map go to the
     * front, the rest follow, and each group is shuffled separately. For example, shops [1,2,3,4]
     * with preferred {3} become [3] followed by 1, 2 and 4 in random order.
     */
    public void dataProcessing(final ArrayList homeDatas) {
        HashMap<Integer, Boolean> preferShop = null;
        // load preferred shop list
        final Object objPreferShop = FileUtil.readSerializedObject(context, getPreferShopFile(context));
        if (objPreferShop instanceof HashMap) {
            preferShop = (HashMap<Integer, Boolean>) ((HashMap) objPreferShop).get(PREFER_SHOP_LIST);
        }
        // A missing or unreadable file leaves an empty map, so no item counts as preferred and the
        // whole list is just shuffled.
        if (preferShop == null) {
            // make empty list
            preferShop = new HashMap<Integer, Boolean>();
        }

        final ArrayList<HashMap> preferDatas = new ArrayList<HashMap>();
        // The items are copied before the list is cleared, because the loop refills the caller's
        // own list.
        final ArrayList<HashMap> arrItems = new ArrayList<HashMap>(homeDatas);
        homeDatas.clear();

        // preferred shop first
        for (final HashMap item : arrItems) {
            if (preferShop.containsKey(DataUtil.getInt(item, "shop_no"))) {
                preferDatas.add(item);
            } else {
                homeDatas.add(item);
            }
        }

        // shuffle other shop
        Collections.shuffle(homeDatas, new Random(System.nanoTime()));

        // Inserting at index 0 keeps the preferred block ahead of the shuffled others.
        if (preferDatas.size() > 0) {
            // shuffle preferred shop
            Collections.shuffle(preferDatas, new Random(System.nanoTime()));
            // add preferred shop to homeData at first
            homeDatas.addAll(0, preferDatas);
        }
    }

    /**
     * Wraps the load so that any failure, including one from a malformed property, only prints a
     * stack trace and does not reach the constructor's caller.
     */
    public void dataLoad(ComponentView home){
        // request preferred shop list
        try{
            loadPreferShopList(home);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the component's "preferShop" property is a map. Otherwise it applies the
     * optional "condition" and "refreshSeconds" rules and then starts a background request that
     * saves the shop numbers.
     */
    public void loadPreferShopList(final ComponentView home) {
        final Object temp = home.getProperties().get("preferShop");
        final Object contents = home.getContents();
        if (temp instanceof HashMap) {
            final HashMap preferShopProps = (HashMap)temp;

            final File prerferShopFile = getPreferShopFile(context);

            // test is preferred shop enabled
            if (preferShopProps.containsKey("condition")) {
                // When the condition fails, the saved file is deleted as well, so a later
                // `dataProcessing` finds no preferred shops.
                if (!Component.isEnabled(context, home, DataUtil.getString(preferShopProps, "condition"), contents)) {
                    // delete file
                    if (prerferShopFile.exists()) {
                        prerferShopFile.delete();
                        LogUtil.i(TAG, "Delete prefer shop file: " + prerferShopFile.getName());
                    }
                    return;
                }
            }

            // test is time over for reloading
            if (preferShopProps.containsKey("refreshSeconds")) {
                // A recent enough save skips the request. With refreshSeconds 600, the limit is
                // 600000 ms, so a file saved 300000 ms ago is reused.
                final int refreshSeconds
                        = DataUtil.getInt(preferShopProps, "refreshSeconds");

                if (prerferShopFile.exists()) {
                    final Object obj = FileUtil.readSerializedObject(context, prerferShopFile);
                    if (obj instanceof HashMap) {
                        final HashMap<String, Object> preferShopData
                                = (HashMap<String, Object>)obj;
                        // The save time is in epoch milliseconds from `Date.getTime`, the same
                        // unit as the current time it is compared with.
                        final long saveTime = (Long)preferShopData.get(PREFER_SHOP_SAVE_TIME);
                        final long currentTime = new Date().getTime();
                        if (currentTime - saveTime < refreshSeconds * 1000) {
                            // reuse preferred shop numbers
                            LogUtil.i(TAG, "Skip request prefer shop list. Elapsed Seconds: "
                                            + ((currentTime - saveTime) / 1000)
                                            + " Refresh Seconds: " + refreshSeconds
                            );
                            return;
                        }
                    }
                }
            }

            // dataRoot, dataName, shopNoName
            final String url = RequestLoadTask.getRequestURL(context,
                    (String)preferShopProps.get("url"),
                    contents instanceof HashMap ? (HashMap)contents : null,
                    null
            );
            final String dataRoot = DataUtil.getString(preferShopProps, "dataRoot");
            final String dataName = DataUtil.getString(preferShopProps, "dataName");
            final String shopNoName = DataUtil.getString(preferShopProps, "shopNoName");

            // The values are passed as execute arguments and read back by position, so the order
            // here must match indexes 0 to 4 in `doInBackground`.
            new AsyncTask<Object, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(final Object ... args) {
                    boolean isSuccess;
                    try {
                        final Context context = (Context)args[0];
                        final String url = (String)args[1];
                        final String dataRoot = (String)args[2];
                        final String dataName = (String)args[3];
                        final String shopNoName = (String)args[4];

                        final HttpRequest httpRequest = new HttpRequest();
                        httpRequest.enableCookieSync(context);
                        final HashMap result = httpRequest.requestData(context, url);
                        LogUtil.d(TAG, "response of prefer shop numbers: " + result);
                        Object list;
                        // An empty "dataRoot" means the list is looked up from the whole response;
                        // otherwise it is looked up under that key.
                        if (TextUtils.isEmpty(dataRoot)) {
                            // in data root
                            list = result;
                        } else {
                            list = result.get(dataRoot);
                        }
                        // An optional "dataName" narrows further through
                        // `Component.getContentsByDataName`.
                        if (!TextUtils.isEmpty(dataName)) {
                            // in data name
                            list = Component.getContentsByDataName(context, list, dataName);
                        }

                        // Anything other than a list, such as a missing key, saves nothing and
                        // leaves the previous file in place.
                        if (list instanceof ArrayList) {
                            final HashMap<Integer, Boolean> shopNumbers
                                    = new HashMap<Integer, Boolean>();
                            final ArrayList<HashMap> shopList = (ArrayList)list;
                            for (final HashMap item : shopList) {
                                // Items without the shop-number field are stored under shop number
                                // 0.
                                final int shopNo = DataUtil.getInt(item, shopNoName, 0);
                                shopNumbers.put(shopNo, true);
                            }

                            final HashMap<String, Object> preferShopData = new HashMap<String, Object>();
                            final long saveTime = new Date().getTime();
                            preferShopData.put(PREFER_SHOP_SAVE_TIME, saveTime);
                            preferShopData.put(PREFER_SHOP_LIST, shopNumbers);

                            // user scoped file
                            final File dir = getPreferShopDirectory(context);
                            final String name = getPreferShopFileName(context);
                            // Only one file is kept: any file in the directory whose name is not
                            // the current user's is deleted before writing.
                            if (dir.exists() && dir.isDirectory()) {
                                // delete other user's files
                                for (final File file : dir.listFiles()) {
                                    final String fileName = file.getName();
                                    if (!fileName.equals(name)) {
                                        file.delete();
                                        LogUtil.i(TAG, "Delete prefer shop file of other user: " + fileName);
                                    }
                                }
                            } else {
                                // create
                                dir.mkdirs();
                            }
                            FileUtil.writeSerializedObject(context, preferShopData,
                                    getPreferShopFile(context, dir, name)
                            );
                            LogUtil.i(TAG, "Save prefer shop numbers: " + shopNumbers.keySet()
                                            + " save time: " + saveTime
                                            + " to file: " + name
                            );
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "Error on request prefer shop list.", e);
                        isSuccess = false;
                    }
                    // Errors are logged and reported as false, so a failed request never reaches
                    // the UI thread.
                    return isSuccess;
                }
            }.execute(context, url, dataRoot, dataName, shopNoName);
        }
    }

    private static File getPreferShopDirectory(final Context context) {
        final String path = context.getFilesDir() + "/" + "preferShop";
        final File dir = new File(path);
        return dir;
    }

    /**
     * The name holds the user's auth hash code in hexadecimal, so each signed-in user gets their
     * own file; for example, hash 255 gives "preferShop-ff".
     */
    private static String getPreferShopFileName(final Context context) {
        return "preferShop-" + Integer.toString(AuthManager.getInstance().getAuthHashCode(context), 16);
    }

    private static File getPreferShopFile(final Context context, final File dir, final String name) {
        final File file = new File(dir, name);
        return file;
    }

    /**
     * Resolves the current user's file inside the app's private "preferShop" directory.
     */
    private static File getPreferShopFile(final Context context) {
        return getPreferShopFile(context, getPreferShopDirectory(context), getPreferShopFileName(context));
    }
}
