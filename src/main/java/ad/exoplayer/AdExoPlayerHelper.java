/*
 * One class plays several unrelated roles, chosen by the final field variant, and reuses the same
 * seven Object fields with a different type in each role. Variant 1 builds a player object with
 * three callback holders, starts loading with startLoading and stops it with release. Variant 3
 * builds a chain of render-config tasks in m. Variant 4 encodes and decodes length-prefixed
 * request packets and stores or reads a "detail" payload in one of two map layouts. Variant 5 is a
 * record of tracking values shown as a map or JSON. A method used outside its variant hits a
 * ClassCastException or a NullPointerException.
 */
package ad.exoplayer;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.internal.ads.Al;
import com.google.android.gms.internal.ads.Bl;
import com.google.android.gms.internal.ads.Dl;
import com.google.android.gms.internal.ads.Fl;
import com.google.android.gms.internal.ads.Id;
import com.google.android.gms.internal.ads.K6;
import com.google.android.gms.internal.ads.L6;
import com.google.android.gms.internal.ads.Lf;
import com.google.android.gms.internal.ads.M6;
import com.google.android.gms.internal.ads.Ml;
import com.google.android.gms.internal.ads.N9;
import com.google.android.gms.internal.ads.O8;
import com.google.android.gms.internal.ads.Pc;
import com.google.android.gms.internal.ads.Qf;
import com.google.android.gms.internal.ads.R6;
import com.google.android.gms.internal.ads.S6;
import com.google.android.gms.internal.ads.Sl;
import com.google.android.gms.internal.ads.T6;
import com.google.android.gms.internal.ads.Tp;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.Zf;
import com.google.android.gms.internal.ads.bd;
import com.google.android.gms.internal.ads.cb;
import com.google.android.gms.internal.ads.cg;
import com.google.android.gms.internal.ads.d5;
import com.google.android.gms.internal.ads.da;
import com.google.android.gms.internal.ads.dg;
import com.google.android.gms.internal.ads.e6;
import com.google.android.gms.internal.ads.f6;
import com.google.android.gms.internal.ads.h5;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.ig;
import com.google.android.gms.internal.ads.jk;
import com.google.android.gms.internal.ads.v9;

import task.BufferUtil;
import task.DetailBody;
import task.DetailPrototype;
import task.RequestPacket;

import app.runtime.RuntimeContext;
import device.DeviceIdHelper;
import text.StringSizes;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import browse.BrowseContext;

import org.json.JSONObject;

import util.JsonUtil;

public final class AdExoPlayerHelper implements Y5 {
  /**
   * Raised by each variant 1 construction and lowered by each variant 1 finalize, so it counts
   * variant 1 objects not yet finalized.
   */
  public static int instanceCount = 0;
  /**
   * Raised by each startLoading that finds a player and lowered by each release that finds one,
   * whether or not loading was started.
   */
  public static int loadCount = 0;
  /**
   * Holds a Boolean in variant 5, the Dl made by startLoading in variant 1, the ig signal source
   * in variant 3, and a HashMap in variant 4 that putDetail clears.
   */
  public Object isTrackLimited;
  /**
   * Holds a Long in variant 5, the Executor in variant 3, the v9 listener read by notifyListener,
   * and in variant 4 the flat payload map, which stays null until a version 3 response is decoded.
   */
  public Object takeMs;
  /**
   * Holds a Long in variant 5, the L6 callback holder in variant 1, the scheduler in variant 3,
   * and in variant 4 the cache of decoded "detail" values.
   */
  public Object time;
  /**
   * Holds an Integer in variant 5, the M6 holder in variant 1, a SimpleArrayMap in variant 2, the
   * N9 builder in variant 3, and the shared cb reader in variant 4.
   */
  public Object queryTimes;
  /**
   * Holds a String in variant 5, the Al player in variant 1 (null after release), the dg factory
   * in variant 3, and the charset name in variant 4.
   */
  public Object id;
  /**
   * Holds a Long in variant 5, the K6 holder in variant 1, a SimpleArrayMap in variant 2, the Id
   * source in variant 3, and the RequestPacket in variant 4.
   */
  public Object hwIdVersionCode;
  /**
   * Holds a String in variant 5, the Ml made by startLoading in variant 1, the da loader in
   * variant 3, and in variant 4 the nested payload map used when the packet version is not 3.
   */
  public Object reqId;
  // Selects which role this instance plays; the fields above are reused per role.
  public final int variant;
  /**
   * Built once by decodeResponse as a map from "" to an empty byte array and passed to L0 to
   * describe a flat payload map.
   */
  public static HashMap flatMapTemplate = null;
  /**
   * Built once by decodeResponse as a map from "" to a map from "" to an empty byte array,
   * describing a nested payload map.
   */
  public static HashMap nestedMapTemplate = null;

  @Override
  public final void finalize() throws Throwable {
    // Only variant 1 changes the counter; every other variant goes to the inherited finalize.
    switch (this.variant) {
      case 1:
        instanceCount--;
        if (i8.r0()) {
          String vs = String.valueOf(this);
          // The builder size is the length of the text plus 27, which is the length of
          // "AdExoPlayerHelper finalize ".
          i8.b0(
              new StringBuilder(vs.length() + 27).append("AdExoPlayerHelper finalize ").append(vs).toString());
        }
        break;
      default:
        super.finalize();
    }
  }

  /** Stores weak references to the player callbacks. */
  public final void setListeners(R6 callback, S6 playCallback, T6 errCallback) {
    // Only variant 1 sets these three fields. In the other variants they hold other types or null,
    // so the cast or the getClass call throws. The callbacks are weakly held, so the caller must
    // keep its own strong references.
    L6 callback1 = (L6) this.time;
    callback1.getClass();
    callback1.a = new WeakReference<>(callback);
    M6 playCallback1 = (M6) this.queryTimes;
    playCallback1.getClass();
    playCallback1.a = new WeakReference<>(playCallback);
    K6 errCallback1 = (K6) this.hwIdVersionCode;
    errCallback1.getClass();
    errCallback1.a = new WeakReference<>(errCallback);
  }

  /** Creates the renderers for the source and hands them to the player thread. */
  public final boolean startLoading(Sl source) {
    // After release sets id to null this returns false, so one helper cannot be loaded again.
    if (((Al) this.id) == null) {
      return false;
    }

    d5 renderer = h5.h;
    // Both Ml and Dl get the same source and renderer. Each call replaces the two objects made by
    // the one before.
    reqId = new Ml(source, renderer, (M6) queryTimes);
    isTrackLimited = new Dl(source, renderer, (K6) hwIdVersionCode);
    ((Al) this.id)
        .b
        .a.obtainMessage(1, new Fl[] {(Ml) reqId, (Dl) isTrackLimited})
        .sendToTarget();
    loadCount++;
    return true;
  }

  /** Stops the player thread and drops the player. */
  public final void release() {
    Al player = (Al) this.id;
    if (player == null) {
      return;
    }
    Bl playerThread = player.b;
    synchronized (playerThread) {
      // Message 5 is sent at most once. The loop then checks the flag i again after every wake-up
      // on the monitor of the same object.
      if (!playerThread.i) {
        playerThread.a.sendEmptyMessage(5);
        boolean interrupted = false;
        while (!playerThread.i) {
          try {
            playerThread.wait();
          } catch (InterruptedException e) {
            // The interrupt is recorded and waiting continues, and the flag is restored after the
            // loop. Release therefore blocks until the player thread sets its flag.
            interrupted = true;
          }
        }
        // The interrupt status is restored only after the flag is set, so a caller that was
        // interrupted still sees it.
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
        playerThread.b.quit();
      }
    }
    // This runs outside the lock and clears everything still queued on player.a, including loading
    // messages not yet handled.
    player.a.removeCallbacksAndMessages(null);
    // Setting id to null makes later release calls return early and later startLoading calls
    // return false.
    id = null;
    loadCount--;
  }

  @Override
  public final f6 m(Object input) {
    Qf request = (Qf) input;
    dg taskFactory = (dg) id;
    taskFactory.getClass();
    // If no config matches, this fallback stays in the first task, which is the result m returns.
    e6 noConfigs = new e6(new Pc("No ad configs", 3));
    Zf result =
        new Tp(taskFactory, cg.RENDER_CONFIG_INIT, null, dg.d, Collections.emptyList(), noConfigs).f();
    ((da) reqId).R(new O8(request, (ig) isTrackLimited), (Executor) takeMs);
    // i advances for every config, matched or not, so the task name gives the config's position.
    // For example, string "x" on the third config gives "render-config-2-x".
    int i = 0;
    for (Lf config : (List<Lf>) request.b.b) {
      // The strings of each config are tried in order. The first one whose renderer is non-null
      // and accepts the request adds one task, and break moves on to the next config, so each
      // config adds at most one step.
      for (String str : (List<String>) config.a) {
        bd renderer = ((N9) queryTimes).a(config.b, str);
        if (renderer != null && renderer.b(request, config)) {
          Tp task = taskFactory.a(cg.RENDER_CONFIG_WATERFALL, result);
          StringBuilder sb =
              new StringBuilder(StringSizes.lengthPlus(str, 26));
          sb.append("render-config-").append(i).append("-").append(str);
          // The new task copies every part of the waterfall task but its name and its e value. The
          // e value is i8.m applied to the old one with a RuntimeContext for this config, so each
          // matched config wraps the result before it.
          result = new Tp(
                  (dg) task.f,
                  task.a,
                  sb.toString(),
                  (f6) task.c,
                  (List) task.d,
                  i8.m((f6) task.e, Throwable.class, new RuntimeContext(this, config, renderer, request, 18, false), ((dg) task.f).a))
                  .f();
          break;
        }
      }
      i++;
    }
    return result;
  }

  @Override
  public String toString() {
    // Only variant 5 renders as JSON; the other variants keep the identity form from Object.
    if(this.variant == 5)
      return toJson().toString();
    return super.toString();
  }

  /** Returns the tracking fields as strings keyed by their report names. */
  public HashMap toMap() {
    // The two strings are added only when non-null. The other five keys are always added, and a
    // null value becomes the text "null".
    HashMap<String, String> map = new HashMap();
    String id = (String) this.id;
    String defaultValue = JsonUtil.defaultValue;
    if (id != null)
      map.put("id", id);
    String reqId = (String) this.reqId;
    if (reqId != null)
      map.put("req_id", reqId);
    map.put("is_track_limited", String.valueOf((Boolean) isTrackLimited));

    map.put("take_ms", String.valueOf((Long) takeMs));
    map.put("time", String.valueOf((Long) time));
    map.put("query_times", String.valueOf((Integer)queryTimes));
    map.put("hw_id_version_code", String.valueOf((Long)hwIdVersionCode));
    return map;
  }

  public JSONObject toJson() {
    // Uses the same keys as toMap, with values kept as their boxed types instead of strings.
    JSONObject json = new JSONObject();
    JsonUtil.putOpt(json, "id", (String) id);
    JsonUtil.putOpt(json, "req_id", (String) reqId);
    JsonUtil.putOpt(json, "is_track_limited", (Boolean) isTrackLimited);

    JsonUtil.putOpt(json, "take_ms", (Long) takeMs);
    JsonUtil.putOpt(json, "time", (Long) time);
    JsonUtil.putOpt(json, "query_times", (Integer)queryTimes);
    JsonUtil.putOpt(json, "hw_id_version_code", (Long)hwIdVersionCode);
    return json;
  }

  public AdExoPlayerHelper(
          String id,
          String req_id,
          Boolean is_track_limited,
          Long take_ms,
          Long time,
          Integer query_times,
          Long hw_id_version_code)
  {
    // This constructor alone makes variant 5, and the values are stored as given.
    this.variant = 5;
    this.id = id;
    reqId = req_id;
    isTrackLimited = is_track_limited;
    takeMs = take_ms;
    this.time = time;
    queryTimes = query_times;
    hwIdVersionCode = hw_id_version_code;
  }

  public AdExoPlayerHelper(int v) {
    this.variant = v;
    // Only 1, 2 and 4 are handled here. Any other value, 3 and 5 included, leaves every field
    // null.
    switch (v) {
      case 1:
        this.time = new L6(this);
        this.queryTimes = new M6(this);
        this.hwIdVersionCode = new K6(this);
        // The main-thread check runs after the holders are made but before the counter and the
        // player, so the counter changes only if the check returns normally.
        BrowseContext.checkMainThread("ExoPlayer must be created on the main UI thread.");
        if (i8.r0()) {
          String vs = String.valueOf(this);
          i8.b0(
              new StringBuilder(vs.length() + 29).append("AdExoPlayerHelper initialize ").append(vs).toString());
        }
        instanceCount++;
        this.id = new Al();
        ((Al) this.id).c.add((L6) this.time);
        break;
      case 2:
        this.queryTimes = new SimpleArrayMap();
        this.hwIdVersionCode = new SimpleArrayMap();
        break;
      case 4:
        this.reqId = new HashMap();
        new HashMap();
        this.isTrackLimited = new HashMap();
        this.id = "GBK";
        // A null takeMs makes putDetail and getDetail use the nested layout in reqId until a
        // version 3 response fills takeMs.
        this.takeMs = null;
        this.time = new HashMap();
        this.queryTimes = new cb(29);
        ((cb) this.queryTimes).c_3 = (String) this.id;
        RequestPacket packet = new RequestPacket();
        packet.packetType = 0;
        packet.messageType = 0;
        packet.requestId = 0;
        packet.servantName = null;
        packet.funcName = null;
        packet.timeout = 0;
        this.hwIdVersionCode = packet;
        // With version 2, encodeRequest needs servantName and funcName to be set first, since both
        // start null.
        packet.version = 2;
        break;
    }
  }

  public AdExoPlayerHelper(dg taskFactory, Id idSource, da loader, ig signalSource, N9 adRequestIdBuilder,
                           Executor executor, ScheduledExecutorService scheduler) {
    this.variant = 3;
    this.id = taskFactory;
    // Variant 3 keeps its collaborators in the shared fields; m reads id, reqId, isTrackLimited,
    // queryTimes and takeMs.
    this.hwIdVersionCode = idSource;
    this.reqId = loader;
    this.isTrackLimited = signalSource;
    this.queryTimes = adRequestIdBuilder;
    this.takeMs = executor;
    this.time = scheduler;
  }

  /** Forwards the two values to the listener kept in takeMs, if one is set. */
  public static void notifyListener(AdExoPlayerHelper helper, String event, String message) {
    // Locking the helper puts listener calls in order with any other code that locks the same
    // object. The cast only works when takeMs holds a v9 or null.
    synchronized (helper) {
      v9 listener = (v9) helper.takeMs;
      if (listener != null) {
        listener.y(event, message);
      }
    }
  }

  /**
   * Serializes the body and stores it under "detail". Without a plain payload map, the bytes are
   * keyed by a type signature built from the body's nested element types.
   */
  public void putDetail(DetailBody body) {
    if (((HashMap)takeMs) == null) {
      // A Set is refused in both layouts before any encoding is done.
      if ((Object) body instanceof Set) {
        throw new IllegalArgumentException("can not support Set");
      }
      DeviceIdHelper _os = new DeviceIdHelper(27, (byte) 0);
      _os.charset = (String) id;
      _os.write(0, body);
      byte tmp[] = BufferUtil.toBytes((ByteBuffer) _os.buffer);

      HashMap tttt = new HashMap(1);
      List tl = new ArrayList(1);
      Object obj = (Object) body;
      // The loop walks down the first element at each level and records the type names. A map
      // records "java.util.Map", then the class of its first key, then follows that key's value. A
      // non-empty byte array counts as a list of Byte.
      while (true) {
        if (obj.getClass().isArray()) {
          if (obj.getClass().getComponentType().toString().equals("byte")) {
            if (Array.getLength(obj) > 0) {
              tl.add("java.util.List");
              obj = Array.get(obj, 0);
            } else {
              tl.add("Array");
              tl.add("?");
              break;
            }
          } else {
            throw new IllegalArgumentException("only byte[] is supported");
          }
        } else if (obj instanceof Array) {
          throw new IllegalArgumentException("can not support Array, please use List");
        } else if (obj instanceof List) {
          tl.add("java.util.List");
          List m = (List)obj;
          if (m.size() > 0) {
            obj = m.get(0);
          } else {
            tl.add("?");
            break;
          }
        } else if (obj instanceof Map) {
          tl.add("java.util.Map");
          Map m = (Map)obj;
          if (m.size() > 0) {
            Object key = m.keySet().iterator().next();
            obj = m.get(key);
            tl.add(key.getClass().getName());
          } else {
            tl.add("?");
            tl.add("?");
            break;
          }
        } else {
          // A type not in the table below keeps its full class name in the signature.
          tl.add(obj.getClass().getName());
          break;
        }
      }
      StringBuffer tsb = new StringBuffer();
      for (int ii = 0; ii < tl.size(); ++ii) {
        String v = (String)tl.get(ii);
        String s = v;
        if (s.equals("java.lang.Integer") || s.equals("int")) {
          v = "int32";
        } else if (s.equals("java.lang.Boolean") || s.equals("boolean")) {
          v = "bool";
        } else if (s.equals("java.lang.Byte") || s.equals("byte")) {
          v = "char";
        } else if (s.equals("java.lang.Double") || s.equals("double")) {
          v = "double";
        } else if (s.equals("java.lang.Float") || s.equals("float")) {
          v = "float";
        } else if (s.equals("java.lang.Long") || s.equals("long")) {
          v = "int64";
        } else if (s.equals("java.lang.Short") || s.equals("short")) {
          v = "short";
        } else if (s.equals("java.lang.Character")) {
          throw new IllegalArgumentException("can not support java.lang.Character");
        } else if (s.equals("java.lang.String")) {
          v = "string";
        } else if (s.equals("java.util.List")) {
          v = "list";
        } else if (s.equals("java.util.Map")) {
          v = "map";
        }
        tl.set(ii, v);
      }
      // After the names are mapped, the list is reversed so that each container's element types
      // sit before it, and the second loop wraps them in brackets. For a Map<String,Long>,
      // [map,string,int64] becomes [int64,string,map], then [int64>,<string,,map], and reversed
      // and joined it gives "map<string,int64>".
      Collections.reverse(tl);

      for (int ii = 0; ii < tl.size(); ++ii) {
        String s = (String)tl.get(ii);
        if (s.equals("list")) {
          // For a list, index ii-1 and index 0 can be the same slot. For [int32,list], slot 0
          // becomes "<int32" and then "<int32>", so the result is "list<int32>".
          tl.set(ii - 1, "<" + (String)tl.get(ii - 1));
          tl.set(0, (String)tl.get(0) + ">");
        } else if (s.equals("map")) {
          tl.set(ii - 1, "<" + (String)tl.get(ii - 1) + ",");
          tl.set(0, (String)tl.get(0) + ">");
        } else if (s.equals("Array")) {
          tl.set(ii - 1, "<" + (String)tl.get(ii - 1));
          tl.set(0, (String)tl.get(0) + ">");
        }
      }

      Collections.reverse(tl);

      for (int ii = 0; ii < tl.size(); ++ii) {
        tsb.append((String)tl.get(ii));
      }
      // The nested layout keeps exactly one entry whose key is the signature. An empty list gives
      // "list<?>" and an empty byte array gives "Array<?>".
      tttt.put(tsb.toString(), tmp);
      ((HashMap) isTrackLimited).remove("detail");
      ((HashMap) time).remove("detail");
      ((HashMap) reqId).put("detail",tttt);
    } else {
      if ((Object) body instanceof Set) {
        throw new IllegalArgumentException("can not support Set");
      }
      DeviceIdHelper _os = new DeviceIdHelper(27, (byte) 0);
      _os.charset = (String) id;
      _os.write(0, body);
      ((HashMap) time).remove("detail");
      ((HashMap) takeMs).put("detail", BufferUtil.toBytes((ByteBuffer) _os.buffer));
    }
  }

  /** Decodes the stored "detail" payload into the type of the given prototype and caches the result. */
  public Object getDetail(DetailPrototype T) {
    cb _is = (cb)queryTimes;
    HashMap data = (HashMap)time;
    if ((HashMap) takeMs != null) {
      if (((HashMap) takeMs).containsKey("detail") == true) {
        // A cache hit returns the earlier decoded object without looking at the prototype T.
        if (data.containsKey("detail") == true) {
          return data.get("detail");
        }
        Object b = ((HashMap) takeMs).get("detail");
        byte[] bb = (byte[]) b;
        try {
          // The shared reader is pointed at the new bytes and takes the current charset before
          // each decode.
          if (_is.b != null) {
            ((Buffer) _is.b).clear();
          }
          _is.b = ByteBuffer.wrap(bb);
          _is.c_3 = (String)id;
          Object r = _is.K0(0, T, true);
          // In the flat layout a null result is not cached, so the next call decodes again. If
          // takeMs has no "detail" key, control reaches the final return null.
          if (r != null) {
            data.put("detail", r);
            return r;
          }
        } catch (Exception ex) {
          throw new jk(ex);
        }
      }
    } else {
      if (((HashMap) reqId).containsKey("detail") == false) {
        return null;
      }
      if (data.containsKey("detail") == true) {
        return data.get("detail");
      }
      Object b = ((HashMap) reqId).get("detail");
      byte[] bb = new byte[0];
      // Only the first entry's bytes are used and its signature key is ignored. An empty map
      // leaves a zero-length array to decode.
      Iterator i = ((HashMap) b).entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry imap = (Map.Entry) i.next();
        imap.getKey();
        bb = (byte[]) imap.getValue();
        break;
      }
      {
        try {
          if (_is.b != null) {
            ((Buffer) _is.b).clear();
          }
          _is.b = ByteBuffer.wrap(bb);
          _is.c_3 = (String) id;
          Object r = _is.K0(0, T, true);
          // Unlike the flat layout, the nested layout caches a null result too.
          data.put("detail", r);
          return r;
        } catch (Exception ex) {
          // Any decode failure is wrapped in jk, so callers see one unchecked type.
          throw new jk(ex);
        }
      }
    }
    return null;
  }

  /** Serializes the packet, prefixed with its total length as a four-byte integer. */
  public final byte[] encodeRequest() {
    // Version 2 requires non-empty names. Other versions turn a null name into an empty string and
    // accept it.
    if ((((RequestPacket)hwIdVersionCode).version == 2)) {
      if (((RequestPacket)hwIdVersionCode).servantName == null
          || ((RequestPacket)hwIdVersionCode).servantName.equals("")) {
        throw new IllegalArgumentException("servantName can not is null");
      }
      if (((RequestPacket)hwIdVersionCode).funcName == null
          || ((RequestPacket)hwIdVersionCode).funcName.equals("")) {
        throw new IllegalArgumentException("funcName can not is null");
      }
    } else {
      if (((RequestPacket)hwIdVersionCode).servantName == null) {
        ((RequestPacket)hwIdVersionCode).servantName = "";
      }
      if (((RequestPacket)hwIdVersionCode).funcName == null) {
        ((RequestPacket)hwIdVersionCode).funcName = "";
      }
    }
    DeviceIdHelper _os = new DeviceIdHelper(0);
    _os.charset = (String) id;
    if (((RequestPacket)hwIdVersionCode).version == 2) {
      // A version 2 packet carries the nested map in reqId, and any other version carries the flat
      // map in takeMs.
      _os.writeMap(0, (HashMap)reqId);
    } else {
      _os.writeMap(0, (HashMap)takeMs);
    }
    ((RequestPacket)hwIdVersionCode).buffer = BufferUtil.toBytes((ByteBuffer) _os.buffer);
    DeviceIdHelper _os2 = new DeviceIdHelper(0);
    _os2.charset = (String) id;
    ((RequestPacket)hwIdVersionCode).writeTo(_os2);
    byte[] _sbuf = BufferUtil.toBytes((ByteBuffer) _os2.buffer);
    // The length prefix counts its own four bytes. For a 100-byte packet body, the array is 104
    // bytes long and starts with the int 104, stored high byte first as a ByteBuffer does by
    // default.
    ByteBuffer os = ByteBuffer.allocate(4 + _sbuf.length);
    ((Buffer) os.putInt(4 + _sbuf.length).put(_sbuf)).flip();
    return os.array();
  }

  /** Parses a length-prefixed response packet and stores its decoded payload map. */
  public final void decodeResponse(byte[] sResponseBuffer) {
    // The size check comes before the try block, so a short buffer throws IllegalArgumentException
    // unwrapped.
    if (!(sResponseBuffer.length >= 4)) {
      throw new IllegalArgumentException("decode package must include size head");
    }
    try {
      cb _is = new cb(29);
      _is.c_3 = "GBK";
      _is.b = ByteBuffer.wrap(sResponseBuffer);
      ((Buffer)_is.b).position(4);
      _is.c_3 = (String)id;
      ((RequestPacket)hwIdVersionCode).readFrom(_is);
      // A version 3 reply fills takeMs, which moves later putDetail and getDetail calls to the
      // flat layout. Any other version replaces reqId with a nested map.
      if ((((RequestPacket)hwIdVersionCode).version == 3)) {
        cb _is2 = new cb(((RequestPacket)hwIdVersionCode).buffer);
        _is2.c_3 = (String)id;
        if (flatMapTemplate == null) {
          flatMapTemplate = new HashMap();
          flatMapTemplate.put("", new byte[0]);
        }
        takeMs = _is2.L0(flatMapTemplate, 0, false);
      } else {
        cb _is2 = new cb(((RequestPacket)hwIdVersionCode).buffer);
        _is2.c_3 = (String)id;
        if (nestedMapTemplate == null) {
          nestedMapTemplate = new HashMap();
          HashMap __var = new HashMap();
          __var.put("", new byte[0]);
          nestedMapTemplate.put("", __var);
        }
        reqId = _is2.L0(nestedMapTemplate, 0, false);
        HashMap __tf = new HashMap();
      }
    } catch (Exception ex) {
      // Every checked or unchecked failure during decoding reaches the caller as a
      // RuntimeException.
      throw new RuntimeException(ex);
    }
  }
}
