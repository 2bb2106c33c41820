/*
 * Keeps a SQLite-backed store of cached records and recently seen log paths, and also carries
 * helpers whose behavior is chosen by the kind value given at construction. The companion's
 * initialize creates the single shared instance and the DbHelper that the record methods reach
 * through dbHelper, so it must run before any of them. Full records live in table t_lr and
 * type-named partial records in t_pf; rows that fail to read during a query are deleted after the
 * scan. Other members launch view intents from IntentData, binary-search a newline-separated byte
 * list, pick module versions, and read ID strings from bound services through binder transactions
 * whose descriptor and code depend on kind.
 */
package app.net.task

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import app.adid.AdvertisingIdProxy
import app.adid.AdvertisingIdService
import app.binding.BinderReader
import app.callbacks.Callback2
import app.callbacks.IntentData
import app.check.ContextCheck
import app.convert.ValueConverter
import app.delegate.DuplicateLogEntry
import app.deviceid.AsusIdProxy
import app.deviceid.AsusIdService
import app.deviceid.SamsungIdProxy
import app.deviceid.SamsungIdService
import app.deviceid.ZuiIdProxy
import app.deviceid.ZuiIdService
import app.diag.DiagHelper
import app.factory.InstanceFactory
import app.identity.IdentityReader
import app.listener.StoreListener
import app.logging.LogHelper
import app.modules.ModuleVersionPolicy
import app.modules.ModuleVersions
import app.msa.MsaIdProxy
import app.msa.MsaIdService
import app.provider.IdProvider
import app.remote.RemoteCall
import app.service.ServiceCall
import app.zui.ZuiDeviceIdProxy
import app.zui.ZuiDeviceIdService
import com.google.android.gms.internal.ads.O_2
import com.google.android.gms.internal.ads.a8
import com.google.android.gms.internal.ads.eq
import com.google.android.gms.internal.ads.h5
import com.google.android.gms.internal.ads.i8
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentSkipListMap

/**
 * kind picks the behavior of the shared interface methods: p0 and both binder methods switch on
 * it, and the companion builds kind 0 for the stored instance and kind 17 for defaultInstance.
 */
class LocalDataStore(@JvmField val kind: Int) : ValueConverter, InstanceFactory,
    com.bytedance.sdk.a.a.l_2, IdentityReader,
    com.apm.insight.d,
    ContextCheck, BinderReader, ServiceCall,
    RemoteCall, IdProvider, ModuleVersionPolicy {
    override fun a(o: Any?): String? {
        return when (kind) {
            6 -> null
            else -> null
        }
    }

    override fun a(s1: String?, type: Type?): Any? {
        return when (kind) {
            6 -> null
            else -> null
        }
    }

    /**
     * Returns a fresh empty container on each call: kind 3 gives an insertion-ordered map, kind 4
     * an insertion-ordered set, and any other kind a sorted concurrent map, whose keys must be
     * mutually comparable.
     */
    override fun p0(): Any {
        return when (kind) {
            3 -> {
                LinkedHashMap<Any, Any>()
            }
            4 -> {
                LinkedHashSet<Any>()
            }
            else -> {
                ConcurrentSkipListMap<Any, Any>()
            }
        }
    }

    /**
     * Replaces a row in the given database table.
     *
     * @param table  Corresponding database table
     * @param values Values of the row
     * @return id of the row, or -1 on failure
     */
    @Synchronized
    fun replace(table: String?, values: ContentValues?): Long {
        var ret = -1L
        try {
            // dbHelper!! throws if initialize has not run; here that throw is caught and -1 is
            // returned.
            val database = dbHelper!!.writableDatabase
            if (database != null && values != null) {
                // SQLite replace removes any row that conflicts on a unique key and inserts the
                // new one; "_id" is the null-column hack, so an empty ContentValues still produces
                // a row.
                ret = database.replace(table, "_id", values)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return ret
    }

    @Synchronized
    fun delete(table: String?, where: String?): Int {
        var r = 0
        try {
            val database = dbHelper!!.writableDatabase
            if (database != null) {
                r = database.delete(table, where, null)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return r
    }

    /**
     * Insert a piece of data in the database
     *
     *
     * 在数据库中插入一条数据
     *
     * @param record Information being saved
     */
    @Synchronized
    fun insertRecord(record: CacheRecord?) {
        try {
            val database = dbHelper!!.writableDatabase
            if (database != null) {
                val cvs = toContentValues(record)
                if (cvs != null) {
                    // A record without a positive id gets a newly assigned _id, while a positive
                    // id overwrites the row that already has it.
                    val id = database.replace("t_lr", "_id", cvs)
                    if (id >= 0) {
                        // replace returns -1 on failure, so the record's id changes only on
                        // success.
                        record!!.id = id
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Read the data corresponding to the type.
     * Rows that cannot be read are deleted.
     *
     *
     * 读取对应的数据
     *
     * @param type 需要读取的数据类型
     * @return list of [CacheRecord], or null
     */
    @Synchronized
    fun queryRecords(type: Int): ArrayList<CacheRecord>? {
        // This access sits outside the try, so a missing helper throws to the caller instead of
        // producing null.
        val database = dbHelper!!.writableDatabase ?: return null
        var result: ArrayList<CacheRecord>? = null
        var cursor: Cursor? = null
        try {
            // A negative type selects every row; otherwise the number is written straight into the
            // clause.
            val selection = if (type >= 0) "_tp = " + type.toString() else null
            cursor = database.query("t_lr", null, selection, null, null, null, null)
            if (cursor != null) {
                result = ArrayList()
                val errIds = StringBuilder()
                while (cursor.moveToNext()) {
                    val record = readFullRecord(cursor)
                    if (record != null) {
                        result.add(record)
                    } else {
                        // Rows the reader rejects are left out of the result, and their ids are
                        // gathered as " or _id = n" fragments so they can be purged once the scan
                        // ends.
                        try {
                            val index = cursor.getColumnIndex("_id")
                            val id = cursor.getLong(index)
                            errIds.append(" or _id = ").append(id)
                        } catch (t: Throwable) {
                        }
                    }
                }
                val ids = errIds.toString()
                if (ids.isNotEmpty()) {
                    // substring(4) strips the leading " or ": " or _id = 5 or _id = 9" becomes
                    // "_id = 5 or _id = 9".
                    database.delete("t_lr", ids.substring(4), null)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // Any failure, including one during the purge, discards the partial list and returns
            // null.
            result = null
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * Delete the data under the corresponding type in the database
     *
     *
     * 删除数据库中对应类型下的数据
     *
     * @param type Type of deleted data
     */
    @Synchronized
    fun deleteRecords(type: Int) {
        val database = dbHelper!!.writableDatabase ?: return
        try {
            // As in queryRecords, a negative type clears every row of t_lr.
            val selection = if (type >= 0) "_tp = " + type.toString() else null
            database.delete("t_lr", selection, null)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Insert a piece of data in the database
     *
     *
     * 在数据库中插入一条数据
     *
     * @param record Information being saved
     */
    @Synchronized
    fun insertPendingRecord(record: CacheRecord?): Boolean {
        try {
            // Returns false when there is no database, the record has no type name, or replace
            // fails; a null record throws inside toPendingContentValues and is caught below.
            val database = dbHelper!!.writableDatabase ?: return false
            val cvs = toPendingContentValues(record)
            if (cvs != null) {
                val id = database.replace("t_pf", "_id", cvs)
                if (id >= 0) {
                    record!!.id = id
                    return true
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return false
    }

    /**
     * Read the data corresponding to the id
     *
     *
     * 读取对应的数据
     *
     * @return list of [CacheRecord], or null
     */
    @Synchronized
    fun queryPendingRecords(id: Int): ArrayList<CacheRecord>? {
        var result: ArrayList<CacheRecord>? = null
        var cursor: Cursor? = null
        try {
            val database = dbHelper!!.writableDatabase ?: return null
            val selection = "_id = $id"
            cursor = database.query("t_pf", null, selection, null, null, null, null)
            if (cursor != null) {
                result = ArrayList()
                val errIds = StringBuilder()
                val errTps = ArrayList<String>()
                while (cursor.moveToNext()) {
                    val record = readPartialRecord(cursor)
                    if (record != null) {
                        result.add(record)
                    } else {
                        try {
                            // Unreadable rows are tracked by their _tp text, which is passed as
                            // bind arguments rather than joined into the SQL.
                            val index = cursor.getColumnIndex("_tp")
                            val tp = cursor.getString(index)
                            errTps.add(tp)
                            errIds.append(" or _tp = ?")
                        } catch (t: Throwable) {
                        }
                    }
                }
                if (errIds.isNotEmpty()) {
                    // The id restriction goes after the type alternatives, then substring(4) drops
                    // the first " or "; two bad rows for id 7 give "_tp = ? or _tp = ? and _id =
                    // 7".
                    errIds.append(" and _id = ").append(id)
                    database.delete("t_pf", errIds.substring(4), errTps.toTypedArray())
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            result = null
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * Determine whether it has been collected
     *
     *
     * 判断是否已经收集
     *
     * @param path log path
     * @return is existed
     */
    fun isDuplicateLog(database: SQLiteDatabase?, path: String?): Boolean {
        // A null database or an empty path reports "not seen".
        if (database == null || TextUtils.isEmpty(path)) {
            return false
        }
        var count = 0
        try {
            // The path is bound as an argument; any row holding the same path counts as a
            // duplicate.
            val cursor = database.query("duplicatelog", null, "path=?", arrayOf(path), null, null, null)
            count = cursor.count
            cursor.close()
        } catch (t: Throwable) {
            // Query errors are logged and the method answers false.
            LogHelper.logError(t)
        }
        return count > 0
    }

    /**
     * Records a log path unless it is already known, then trims the older entries.
     */
    fun addDuplicateLog(database: SQLiteDatabase?, item: DuplicateLogEntry) {
        // A path already present is neither inserted again nor used to trigger trimming.
        if (isDuplicateLog(database, item.path as String?)) {
            return
        }
        try {
            if (database != null) {
                val values = ContentValues()
                values.put("path", item.path as String?)
                values.put("insert_time", item.insertTime)
                database.insert("duplicatelog", null, values)
            }
        } catch (t: Throwable) {
            LogHelper.logError(t)
        }
        try {
            // Keeps the newest entries: rows are ranked by insert_time, newest first, and ranks
            // 501 to 1500 are deleted, so a table of 520 rows loses its 20 oldest.
            database!!.execSQL("delete from duplicatelog where _id in (select _id from duplicatelog order by insert_time desc limit "
                + 1000 + " offset "
                + 500 + ")")
        } catch (t: Exception) {
            LogHelper.logError(t)
        }
    }

    companion object {
        /**
         * Set once by initialize; getInstance returns null until then.
         */
        @JvmField
        var instance: LocalDataStore? = null

        /**
         * A separate kind-17 object that does not touch the database singleton.
         */
        @JvmField
        val defaultInstance: LocalDataStore = LocalDataStore(17)

        /**
         * Shared by every LocalDataStore; the record methods dereference it with !!.
         */
        @JvmField
        var dbHelper: DbHelper? = null

        @JvmField
        var callback: StoreListener? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): LocalDataStore? {
            return instance
        }

        /**
         * Synchronized on the companion so that concurrent first calls create only one store and
         * one helper; later calls ignore context and list and return the existing instance.
         */
        @Synchronized
        @JvmStatic
        fun initialize(context: Context?, list: List<*>?): LocalDataStore {
            if (instance == null) {
                // This local shadows the field, which is assigned only after the helper is
                // configured, so getInstance never returns a store whose helper is still unset.
                val instance = LocalDataStore(0)
                ClientInfo.get(context)
                // The helper is opened with schema version 16, and context and list are stored on
                // it before first use.
                dbHelper = DbHelper(context, "bugly_db_", null, 16)
                dbHelper!!.context = context
                dbHelper!!.items = list
                Companion.instance = instance
            }
            return instance!!
        }

        /**
         * Any missing column or type mismatch can throw, which is turned into null so that
         * queryRecords can purge that row.
         */
        @JvmStatic
        fun readFullRecord(cursor: Cursor): CacheRecord? {
            return try {
                val r = CacheRecord()
                r.id = cursor.getLong(cursor.getColumnIndex("_id"))
                r.type = cursor.getInt(cursor.getColumnIndex("_tp"))
                r.process = cursor.getString(cursor.getColumnIndex("_pc"))
                r.thread = cursor.getString(cursor.getColumnIndex("_th"))
                r.time = cursor.getLong(cursor.getColumnIndex("_tm"))
                r.data = cursor.getBlob(cursor.getColumnIndex("_dt"))
                r
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

        /**
         * Binary search over the sorted, newline-separated entries in [bytes] for the
         * labels starting at [labelIndex], joined with '.'.
         *
         * @return the matching entry, or null
         */
        @JvmStatic
        fun binarySearch(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
            // bytes must hold entries each ending in '\n', sorted bytewise, and the key is
            // labels[labelIndex..] joined with '.'. Example: bytes "a.b\nc\n" with labels a, b:
            // mid 3 lands on the entry "c", and 'a' < 'c' sets high to 3; mid 1 steps back to
            // entry "a.b", which matches byte by byte and is returned.
            var low = 0
            var high = bytes.size
            while (low < high) {
                var mid = (low + high) / 2
                // Step back to the start of the current entry.
                while (mid > -1 && bytes[mid] != '\n'.code.toByte()) {
                    mid--
                }
                val lineStart = mid + 1
                // The scan starts one byte past lineStart, so every entry must hold at least one
                // byte before its newline.
                var offset = 1
                while (bytes[lineStart + offset] != '\n'.code.toByte()) {
                    offset++
                }
                val lineEnd = lineStart + offset
                val lineLength = lineEnd - lineStart

                var currentLabel = labelIndex
                var expectDot = false
                var labelByte = 0
                var lineByte = 0
                var compareResult: Int
                while (true) {
                    val byte0: Int
                    // Between labels a virtual '.' is compared, so the key never has to be built
                    // as a string.
                    if (expectDot) {
                        byte0 = '.'.code
                        expectDot = false
                    } else {
                        byte0 = labels[currentLabel][labelByte].toInt() and 0xff
                    }
                    val byte1 = bytes[lineStart + lineByte].toInt() and 0xff
                    // Bytes are compared as unsigned values, which matches the byte order of the
                    // sorted list.
                    compareResult = byte0 - byte1
                    if (compareResult != 0) {
                        break
                    }
                    lineByte++
                    labelByte++
                    if (lineByte == lineLength) {
                        break
                    }
                    if (labels[currentLabel].size != labelByte) {
                        continue
                    }
                    if (currentLabel == labels.size - 1) {
                        break
                    }
                    // labelByte is set to -1 so that the increment after the dot comparison brings
                    // it back to 0 for the next label.
                    currentLabel++
                    labelByte = -1
                    expectDot = true
                }
                if (compareResult >= 0) {
                    if (compareResult > 0) {
                        // The key sorts after this entry, so the search continues after its
                        // newline.
                        low = lineEnd + 1
                        continue
                    }
                    // With every compared byte equal, the remaining lengths decide: more key bytes
                    // left means the key is longer and sorts after the entry, fewer means it sorts
                    // before, and equal means an exact match.
                    val entryBytesLeft = lineLength - lineByte
                    var labelBytesLeft = labels[currentLabel].size - labelByte
                    for (i in currentLabel + 1 until labels.size) {
                        labelBytesLeft += labels[i].size
                    }
                    if (labelBytesLeft >= entryBytesLeft) {
                        if (labelBytesLeft <= entryBytesLeft) {
                            return String(bytes, lineStart, lineLength, StandardCharsets.UTF_8)
                        }
                        low = lineEnd + 1
                        continue
                    }
                }
                // The key sorts before this entry; mid is its leading newline or -1, which closes
                // off the upper half.
                high = mid
            }
            return null
        }

        /**
         * Reads the t_pf layout, where _tp is text stored in typeName and there are no process or
         * thread columns.
         */
        @JvmStatic
        fun readPartialRecord(cursor: Cursor): CacheRecord? {
            return try {
                val r = CacheRecord()
                r.id = cursor.getLong(cursor.getColumnIndex("_id"))
                r.time = cursor.getLong(cursor.getColumnIndex("_tm"))
                r.typeName = cursor.getString(cursor.getColumnIndex("_tp"))
                r.data = cursor.getBlob(cursor.getColumnIndex("_dt"))
                r
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun toContentValues(record: CacheRecord?): ContentValues? {
            return try {
                val cv = ContentValues()
                // The id is written only when positive, so new records get one assigned by the
                // database; a null record throws inside the try and yields null.
                if (record!!.id > 0) {
                    cv.put("_id", record.id)
                }
                cv.put("_tp", record.type)
                cv.put("_pc", record.process)
                cv.put("_th", record.thread)
                cv.put("_tm", record.time)
                // Null data is left out, so the replaced row takes the column's default for _dt.
                if (record.data != null) {
                    cv.put("_dt", record.data)
                }
                cv
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun toPendingContentValues(record: CacheRecord?): ContentValues? {
            // record!! runs before the try, so a null record throws to the caller; an empty type
            // name returns null.
            if (TextHelper.isEmpty(record!!.typeName)) {
                return null
            }
            return try {
                val cv = ContentValues()
                if (record.id > 0) {
                    cv.put("_id", record.id)
                }
                cv.put("_tp", record.typeName)
                cv.put("_tm", record.time)
                if (record.data != null) {
                    cv.put("_dt", record.data)
                }
                cv
            } catch (t: Throwable) {
                t.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun startActivity(context: Context?, intent: Intent, launchCallback: Callback2?): Boolean {
            return try {
                // The intent's URI form is logged before the launch.
                val intentStr = intent.toURI().toString()
                i8.b0("Launching an intent: $intentStr")
                h5.c(context, intent)
                // The callback runs only after the launch call returns; ActivityNotFoundException
                // gives false, and other exceptions propagate.
                if (launchCallback != null) {
                    launchCallback.onLaunched()
                }
                true
            } catch (e: ActivityNotFoundException) {
                i8.h0(e.message)
                false
            }
        }

        @JvmStatic
        fun openLauncherOverlay(context: Context?, data: IntentData?, launchCallback: Callback2?): Boolean {
            if (data == null) {
                i8.h0("No intent data for launcher overlay.")
                return false
            }
            val intent: Intent
            val pkg = data.packageName
            val mimeType = data.mimeType
            val component = data.component
            val url = data.url
            O_2.a(context)
            val i = data.intent
            // A prebuilt intent takes priority and is launched as it is; url, type, package,
            // component and flags are then ignored.
            if (i != null) {
                return startActivity(context, i, launchCallback)
            }
            intent = Intent()
            // Without a prebuilt intent a URL is required, and its absence logs and returns false.
            if (TextUtils.isEmpty(url)) {
                i8.h0("Open GMSG did not contain a URL.")
                return false
            }
            // setDataAndType is used when a MIME type exists, since setting data alone clears the
            // type.
            if (!TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(Uri.parse(url), mimeType)
            } else {
                intent.data = Uri.parse(url)
            }
            intent.action = "android.intent.action.VIEW"
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg)
            }
            if (!TextUtils.isEmpty(component)) {
                val splitComponent = "/"
                // The component splits at the first '/': "a.b/a.b.Main" gives package "a.b" and
                // class "a.b.Main", while text without '/' aborts with false.
                val components: Array<String?> = component!!.split(splitComponent, limit = 2).toTypedArray()
                if (components.size < 2) {
                    i8.h0("Could not parse component name from open GMSG: $component")
                    return false
                }
                intent.setClassName(components[0]!!, components[1]!!)
            }
            val intentFlagsString = data.intentFlags
            if (!TextUtils.isEmpty(intentFlagsString)) {
                var intentFlagsParsed = 0
                try {
                    // Flags are parsed as a decimal int, so "32" adds 32; unparsable text is
                    // logged and adds 0, which leaves the flags unchanged.
                    intentFlagsParsed = intentFlagsString.toInt()
                } catch (e: NumberFormatException) {
                    i8.h0("Could not parse intent flags.")
                }
                intent.addFlags(intentFlagsParsed)
            }
            // The second setting is read only when the first is false, so at most one of these
            // branches changes the intent.
            if (eq.i.f.a(O_2.d2) as Boolean) {
                intent.addFlags(268435456)
                intent.putExtra("android.support.customtabs.extra.user_opt_out", true)
            } else {
                if (eq.i.f.a(O_2.c2) as Boolean) {
                    h5.o(context, intent)
                }
            }
            return startActivity(context, intent, launchCallback)
        }
    }

    /**
     * Reads an ID string with two transactions on the same binder: code 2 with one int argument,
     * whose int reply is read and discarded, then code 1, whose reply string is returned.
     */
    override fun c(s: IBinder?): String? {
        // 獲取服務代理對象
        val mAdvertInfoBinder: AdvertisingIdService? = if (s == null) null else {
            val local = s.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            // queryLocalInterface returns a same-process implementation registered under the
            // descriptor; otherwise the raw binder is wrapped in a proxy.
            if (local != null && local is AdvertisingIdService) local else AdvertisingIdProxy().apply { remote = s }
        }
        val binder = (mAdvertInfoBinder as AdvertisingIdProxy).remote
        // 新建一个Parcel对象作为应答
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            // 寫入要查詢的token
            _data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            // The first call's only argument, written after the descriptor token that the service
            // checks.
            _data.writeInt(1)
            // 調用隱式傳入的代理對象的穿透方法
            binder.transact(2, _data, _reply, 0)
            // 拿到操作結果
            _reply.readException()
            // readException rethrows any exception the service wrote, and only then is the int
            // read.
            _reply.readInt()
        } finally {
            _reply.recycle()
            _data.recycle()
        }
        val _data2 = Parcel.obtain()
        val _reply2 = Parcel.obtain()
        return try { // 同理，寫入要查詢的token
            _data2.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
            // 調用隱式傳入的代理對象的穿透方法
            binder.transact(1, _data2, _reply2, 0)
            // 拿到操作結果
            _reply2.readException()
            // The string read from the second reply is the method's result.
            _reply2.readString()
        } finally {
            _reply2.recycle()
            _data2.recycle()
        }
    }

    /**
     * The remote version is asked for first; a nonzero value is kept in b with c set to 1. Only
     * when it is zero is the local version tried, and a nonzero one is kept in a with c set to -1.
     * When both are zero, the object comes back with its defaults.
     */
    override fun selectVersion(context: Context?, language: String?, versions: ModuleVersions): a8 {
        val freeze = a8()
        freeze.b = versions.getRemoteVersion(context, language, true)
        if (freeze.b != 0) {
            freeze.c = 1
            return freeze
        }
        freeze.a = versions.getLocalVersion(context, language)
        if (freeze.a != 0) {
            freeze.c = -1
            return freeze
        }
        return freeze
    }

    override fun a(context: Context): Boolean {
        return DiagHelper.isEnabled(context)
    }

    /**
     * Turns a service binder into this kind's interface: a same-process implementation under the
     * kind's descriptor is returned directly, otherwise the binder is wrapped in the matching
     * proxy, and a null binder gives null. Kind 19 and the default branch share a descriptor but
     * use different classes.
     */
    override fun a(s: IBinder?): Any? {
        when (kind) {
            18 -> {
                var mAdvertInfoBinder: AsusIdService? = null
                if (s != null) {
                    val local = s.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface")
                    mAdvertInfoBinder = if (local != null && local is AsusIdService) local
                    else AsusIdProxy().apply { remote = s } // 獲取服務代理對象
                }
                return mAdvertInfoBinder
            }
            19 -> {
                var mAdvertInfoBinder: ZuiIdService? = null
                if (s != null) {
                    val local = s.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface")
                    mAdvertInfoBinder = if (local != null && local is ZuiIdService) local
                    else ZuiIdProxy().apply { remote = s } // 獲取服務代理對象
                }
                return mAdvertInfoBinder
            }
            20 -> {
                var mAdvertInfoBinder: SamsungIdService? = null
                if (s != null) {
                    val local = s.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService")
                    mAdvertInfoBinder = if (local != null && local is SamsungIdService) local
                    else SamsungIdProxy().apply { remote = s } // 獲取服務代理對象
                }
                return mAdvertInfoBinder
            }
            21 -> {
                var mAdvertInfoBinder: MsaIdService? = null
                if (s != null) {
                    val local = s.queryLocalInterface("com.bun.lib.MsaIdInterface")
                    mAdvertInfoBinder = if (local != null && local is MsaIdService) local
                    else MsaIdProxy().apply { remote = s } // 獲取服務代理對象
                }
                return mAdvertInfoBinder
            }
            else -> {
                var mAdvertInfoBinder: ZuiDeviceIdService? = null
                if (s != null) {
                    val local = s.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface")
                    mAdvertInfoBinder = if (local != null && local is ZuiDeviceIdService) local
                    else ZuiDeviceIdProxy().apply { remote = s } // 獲取服務代理對象
                }
                return mAdvertInfoBinder
            }
        }
    }

    /**
     * Reads one string from the object that a(IBinder) produced for the same kind; each branch
     * casts to that kind's proxy class, so only proxies are accepted. Each writes its descriptor
     * token, sends a fixed transaction code, rethrows remote exceptions through readException and
     * recycles both parcels in finally.
     */
    override fun a_8(a: Any?): Any? {
        when (kind) {
            18 -> {
                var ret: String? = null
                val mAdvertInfoInterface = a as AsusIdService?
                if (mAdvertInfoInterface != null) {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    try {
                        _data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface")
                        (mAdvertInfoInterface as AsusIdProxy).remote.transact(3, _data, _reply, 0)
                        _reply.readException()
                        ret = _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }
                // A null service object gives null without any transaction.
                return ret
            }
            19 -> {
                var ret: String? = null
                val mAdvertInfoInterface = a as ZuiIdService?
                if (mAdvertInfoInterface != null) {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    try {
                        _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface")
                        (mAdvertInfoInterface as ZuiIdProxy).remote.transact(1, _data, _reply, 0)
                        _reply.readException()
                        // The reply string is read only after readException passes.
                        ret = _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }
                return ret
            }
            20 -> {
                val mAdvertInfoInterface = (a as SamsungIdService?) as SamsungIdProxy
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService")
                    mAdvertInfoInterface.remote.transact(1, data, reply, 0)
                    reply.readException()
                    return reply.readString()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
            21 -> {
                var ret: String? = null
                val mAdvertInfoInterface = a as MsaIdService?
                if (mAdvertInfoInterface != null) {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    try {
                        _data.writeInterfaceToken("com.bun.lib.MsaIdInterface")
                        (mAdvertInfoInterface as MsaIdProxy).remote.transact(3, _data, _reply, 0)
                        _reply.readException()
                        ret = _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }
                return ret
            }
            else -> {
                var ret: String? = null
                val mAdvertInfoInterface = a as ZuiDeviceIdService?
                if (mAdvertInfoInterface != null) {
                    val _data = Parcel.obtain()
                    val _reply = Parcel.obtain()
                    try {
                        _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface")
                        (mAdvertInfoInterface as ZuiDeviceIdProxy).remote.transact(1, _data, _reply, 0)
                        _reply.readException()
                        ret = _reply.readString()
                    } finally {
                        _reply.recycle()
                        _data.recycle()
                    }
                }
                return ret
            }
        }
    }
}
