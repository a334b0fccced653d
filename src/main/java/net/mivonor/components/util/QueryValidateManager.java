package net.mivonor.components.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.mivonor.components.ComponentView;
import net.mivonor.util.LogUtil;

/**
 * SQLite 를 이용하여 Query 로 그룹 validation 을 하기 위한 클래스.
 * 처음 사용할때는 메모리 DBHelper 를 생성시키고,
 * 더이상 사용하지 않을때는 close 를 호출해주어 DB 를 close 시킵니다.
 *
 */
public class QueryValidateManager {

	public static final String TAG = "QueryValidateManager";

    /**
     * Passing a null name to SQLiteOpenHelper opens an in-memory database. No tables are created,
     * so queries can only compare literals and expressions.
     */
    private static class MemoryDBHelper extends SQLiteOpenHelper {

        public MemoryDBHelper(Context context) {
            super(context, null, null, 1 /*version*/);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static QueryValidateManager instance;
    private MemoryDBHelper mDBHelper;
    private SQLiteDatabase mDatabase;

    public static QueryValidateManager getInstance() {
        if (instance == null) {
            instance = new QueryValidateManager();
        }
        return instance;
    }

    private QueryValidateManager() {}

    /**
     * Query 의 조건에 Matching 되는지 확인하기 위한 method.
     *
     * @param context 실행 중인 Activity 의 context
     * @param query 조건을 정의한 query
     *  - 예시 ::::: " ('2014-03-27' BETWEEN EVMN_BGN_DT AND EVMN_END_DT) AND EVNT_NO != 20456 "
     *               " NO_EVMN_EXST_YN == 'N' "
     *               " (['A', 'B', 'C', 'D'] IN TYPE) AND (0 < 1) "
     *
     * @return 조건에 Matching 되는지 확인결과
     *  - 참이면 true, 거짓이면 false
     *  - NULL 이거나 query 를 수행하는데 오류가 발생하면 false 를 반환.
     */
    public boolean isValidWithQuery(Context context, String query, ComponentView componentView) {
        boolean valid = false;
        Cursor cursor = null;
        try {
            // The database is opened on first use and reused until close(). The application
            // context is used so the helper does not keep the Activity.
            if (mDatabase == null) {
                mDBHelper = new MemoryDBHelper(context.getApplicationContext());
                mDatabase = mDBHelper.getReadableDatabase();
            }
            // A SELECT without FROM returns exactly one row when the condition is true, and none
            // when it is false or NULL.
            String rawSQL = "SELECT 1 WHERE " + query;
            cursor = mDatabase.rawQuery(rawSQL, null);
            if (cursor.getCount() > 0) {
                valid = true;
            } else {
                valid = false;
            }
        } catch (Throwable e) {
            // Any failure, including malformed SQL, leaves valid at false.
            if (LogUtil.DEBUG) {
                LogUtil.w(TAG, "Error on validation with query. " + e.getMessage()
                        + "\n properties: " + (componentView != null ? componentView.getProperties() : ""));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valid;
    }

    /**
     * DB 관련 객체 메모리 해제를 위한 메소드.
     * 더이상 사용하지 않을때 호출하여 DB 를 close 합니다.
     */
    public void close() {
        // Both fields end up null, so the next isValidWithQuery call reopens a new in-memory
        // database.
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        if (mDatabase != null) {
            mDatabase = null;
        }
    }
}
