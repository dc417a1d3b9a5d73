/*
 * Routes push-service actions for the app. A lazily created singleton sets itself up once from a
 * Context, then either starts PushService with an action and extras or wraps the call in a j
 * object handed to cn.jiguang.c.f.d.a().a. The one-time setup in b(Context) caches the application
 * context, stores flags from cn.jiguang.f.a.p and q, and records whether the current process name
 * equals the package name. The public b(Context, String, Bundle) checks JCoreInterface.init first,
 * then picks the direct start or a j built with the int 0 depending on cn.jiguang.c.b.b.c(); the
 * public a(Context, String, Bundle) always builds a j with the int 1. access$3000 dispatches an
 * action string to handlers on cn.jiguang.c.b.e or to Protocol.SendData. All log text and action
 * names come from the table z, which class initialization fills before any method can run.
 */
package cn.jiguang.c.d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.service.Protocol;
import cn.jpush.android.service.PushService;

import java.util.Iterator;

/**
 * Callers get the instance through a(); the fields below hold the one-time setup results that
 * every caller shares.
 */
public final class i {

    /**
     * Table of 23 strings filled by the static initializer and read by fixed index, for example
     * z[0] as the tag in every log call and z[5] between the action and the bundle in log text.
     */
    static final String[] z;
    /**
     * Monitor that a() holds while creating the single instance; created at the end of the static
     * initializer, after z is assigned.
     */
    private static Object c;
    /**
     * The single instance, created on the first call to a().
     */
    private static i d;
    /**
     * Set to true only at the end of b(Context), so its setup runs once per instance.
     */
    private boolean a;
    /**
     * Result of cn.jiguang.f.a.p for the first context seen; a(Context) returns it.
     */
    private boolean e;
    /**
     * True only when e is true and cn.jiguang.f.a.q also returns true; when false, setup calls
     * cn.jiguang.c.d.f.a().a(context).
     */
    private boolean f;
    /**
     * True when the running process name equals the package name; false when the current pid is
     * not found in the running-process list.
     */
    boolean g;
    /**
     * Application context captured during setup rather than the caller's context, so the singleton
     * keeps no reference to an activity.
     */
    Context b;

    // Decodes the string table and creates the lock object.
    static {
        // Decoding fills 23 slots: the loop starts in state -1, whose default branch fills index
        // 0, and each numbered state fills the next index until state 21 fills index 22.
        String[] decoded = new String[23];
        int index = 0;
        String encoded = "";
        int state = -1;
        // Each pass of this outer loop turns one encoded string into one decoded entry; continue
        // decode restarts it with the next string.
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int phase;
            // Strings of at most one character go straight to the XOR phase; longer ones first
            // pass the length check below, which does not end them yet.
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key repeats with period 5 over character positions, so positions 0,
                        // 5 and 10 share one key, positions 1, 6 and 11 the next, and so on.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 68;
                                break;
                            case 1:
                                key = 4;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 109;
                                break;
                            default:
                                key = 17;
                                break;
                        }
                        // The character is replaced in place in the same array that later becomes
                        // the decoded string.
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        // For a non-empty string only one character is handled per visit to this
                        // phase, after which control goes back to the length check.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    phase = 1;
                    continue;
                }
                // Once every position has been handled, the buffer becomes an interned string, and
                // the current state picks its slot and moves on to the next string.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue decode;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            decoded[index] = value;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            decoded[index] = value;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            decoded[index] = value;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue decode;
                        case 8:
                            decoded[index] = value;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue decode;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue decode;
                        case 10:
                            decoded[index] = value;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue decode;
                        case 11:
                            decoded[index] = value;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue decode;
                        case 12:
                            decoded[index] = value;
                            index = 14;
                            encoded = "";
                            state = 13;
                            continue decode;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue decode;
                        case 14:
                            decoded[index] = value;
                            index = 16;
                            encoded = "";
                            state = 15;
                            continue decode;
                        case 15:
                            decoded[index] = value;
                            index = 17;
                            encoded = "";
                            state = 16;
                            continue decode;
                        case 16:
                            decoded[index] = value;
                            index = 18;
                            encoded = "";
                            state = 17;
                            continue decode;
                        case 17:
                            decoded[index] = value;
                            index = 19;
                            encoded = "";
                            state = 18;
                            continue decode;
                        case 18:
                            decoded[index] = value;
                            index = 20;
                            encoded = "";
                            state = 19;
                            continue decode;
                        case 19:
                            decoded[index] = value;
                            index = 21;
                            encoded = "";
                            state = 20;
                            continue decode;
                        case 20:
                            decoded[index] = value;
                            index = 22;
                            encoded = "";
                            state = 21;
                            continue decode;
                        case 21:
                            decoded[index] = value;
                            // The table and the lock are both set inside class initialization,
                            // which finishes before any static method such as a() can run.
                            z = decoded;
                            i.c = new Object();
                            break decode;
                        // State -1 is the starting state and maps to index 0.
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Returns the shared instance, creating it under the lock c on first use so that concurrent
     * first callers get the same object; the constructor does no setup, which waits for
     * b(Context).
     */
    public static i a() {
        synchronized (c) {
            if (d == null) {
                d = new i();
            }
        }
        return d;
    }

    /**
     * Handles one action: logs the action and bundle, passes the stored application context to
     * cn.jiguang.c.b.e.a().a before any branch, then compares str with fixed entries of z, and
     * only logs an action that matches none. str must be non-null because the first comparison
     * calls str.equals; the bundle is read only by the branches that need it.
     */
    static void access$3000(i manager, String str, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], new StringBuilder(z[12]).append(str).append(z[5]).append(bundle).toString());
        cn.jiguang.c.b.e.a().a(manager.b);
        if (str.equals(z[7])) {
            // When cn.jiguang.c.b.g.a holds 0, this branch calls cn.jiguang.c.b.e.a().f(); a
            // nonzero value leaves this action with nothing more to do.
            if (cn.jiguang.c.b.g.a.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            }
        } else if (str.equals(z[16])) {
            // With a zero value the same f() call is made and nothing is sent; otherwise the byte
            // array under key z[19] goes through cn.jiguang.c.e.a.a.b.a with argument 1 and is
            // sent to Protocol.SendData with that nonzero value and the int under key z[10].
            if (cn.jiguang.c.b.g.a.get() == 0L) {
                cn.jiguang.c.b.e.a().f();
            } else {
                byte[] data = cn.jiguang.c.e.a.a.b.a(bundle.getByteArray(z[19]), 1);
                int option = bundle.getInt(z[10]);
                Protocol.SendData(cn.jiguang.c.b.g.a.get(), data, option);
            }
        } else if (z[8].equals(str)) {
            cn.jiguang.c.b.e.a().b(bundle);
        } else if (z[11].equals(str)) {
            cn.jiguang.c.b.e.a().a(bundle);
        } else if (str.equals(z[9])) {
            String string = bundle.getString(z[17]);
            cn.jiguang.c.d.a.a();
            // The string under key z[17], the whole bundle, the value from cn.jiguang.c.b.g.a and
            // the result of cn.jiguang.c.b.e.a().b() are all forwarded together.
            cn.jiguang.c.d.a.a(manager.b, string, cn.jiguang.c.b.g.a.get(), bundle, cn.jiguang.c.b.e.a().b());
        } else if (str.equals(z[18])) {
            String string = bundle.getString(z[17]);
            cn.jiguang.c.b.e.a().a(string, bundle, cn.jiguang.c.a.f);
        } else if (str.equals(z[14])) {
            String string = bundle.getString(z[17]);
            cn.jiguang.c.b.e.a().a(string, bundle);
        } else if (str.equals(z[20])) {
            // This branch reads three extras: the byte array under z[19], the int under z[13] and
            // the string under z[17]; a missing int reads as 0, as Bundle.getInt does.
            byte[] byteArray = bundle.getByteArray(z[19]);
            int code = bundle.getInt(z[13]);
            String string = bundle.getString(z[17]);
            cn.jiguang.c.b.e.a();
            cn.jiguang.c.b.e.a(byteArray, string, code);
        } else {
            // Unrecognized actions are only logged through cn.jiguang.d.d.g.
            cn.jiguang.d.d.g(z[0], new StringBuilder(z[15]).append(str).toString());
        }
    }

    /**
     * Lets code outside the class start the service; the manager argument is not used.
     */
    static boolean access$3300(i manager, Context context, String str, Bundle bundle) {
        return c(context, str, bundle);
    }

    /**
     * One-time setup; later calls return at once because a is set at the end. Since a is set last,
     * a call that throws partway leaves setup to run again on the next call.
     */
    private void b(Context context) {
        if (!this.a) {
            this.b = context.getApplicationContext();
            this.e = cn.jiguang.f.a.p(context);
            // When e is false the static field cn.jiguang.c.b.b.a is reset to 0.
            if (!this.e) {
                cn.jiguang.c.b.b.a = 0;
            }
            // Short-circuit: q is consulted only when e is true.
            this.f = this.e && cn.jiguang.f.a.q(context);
            if (!this.f) {
                cn.jiguang.c.d.f.a().a(context);
            }
            Context appContext = this.b;
            boolean isMainProcess = false;
            int myPid = Process.myPid();
            // Finds this process's name by matching Process.myPid() against the running app
            // processes, stopping at the first match.
            Iterator it = ((ActivityManager) appContext.getSystemService(z[21])).getRunningAppProcesses().iterator();
            // Stays empty when no entry matches, which makes the comparison below fail and leaves
            // g false.
            String str = "";
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) it.next();
                if (runningAppProcessInfo.pid == myPid) {
                    str = runningAppProcessInfo.processName;
                    break;
                }
            }
            String packageName = this.b.getPackageName();
            // Example: a process whose name equals the package name sets g to true, while a
            // process whose name adds a suffix after the package name gives false.
            if (str != null && packageName != null && this.b.getPackageName().equals(str)) {
                isMainProcess = true;
            }
            this.g = isMainProcess;
            this.a = true;
        }
    }

    /**
     * Starts PushService with str as the intent action and the bundle's entries as extras. It
     * returns false and logs only when startService throws SecurityException; other exceptions
     * propagate.
     */
    static boolean c(Context context, String str, Bundle bundle) {
        boolean started;
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(str);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startService(intent);
            started = true;
        } catch (SecurityException e) {
            cn.jiguang.d.d.h(z[0], new StringBuilder(z[6]).append(e.getMessage()).toString());
            started = false;
        }
        return started;
    }

    /**
     * Logs with z[4] in place of a null bundle, runs setup, then puts the caller's context, the
     * action, the bundle and the int 1 into a new j given to cn.jiguang.c.f.d.a().a.
     */
    public final void a(Context context, String str, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], new StringBuilder(z[22]).append(str).append(z[5]).append(bundle == null ? z[4] : bundle.toString()).toString());
        b(context);
        if (this.b == null) {
            this.b = context.getApplicationContext();
        }
        cn.jiguang.c.f.d.a().a(new j(this, context, str, bundle, 1));
    }

    /**
     * Runs setup if needed and reports the flag e computed from the first context.
     */
    public final boolean a(Context context) {
        b(context);
        return this.e;
    }

    /**
     * Returns early with a log if JCoreInterface.init(context, false) fails. Otherwise, after
     * setup, a true result from cn.jiguang.c.b.b.c() starts PushService right away on the calling
     * thread, and a false result hands the call on as a j built with the int 0.
     */
    public final void b(Context context, String str, Bundle bundle) {
        cn.jiguang.d.d.c(z[0], new StringBuilder(z[1]).append(str).append(z[5]).append(bundle == null ? z[4] : bundle.toString()).toString());
        if (!JCoreInterface.init(context, false)) {
            cn.jiguang.d.d.g(z[0], z[3]);
            return;
        }
        b(context);
        // A null context is only logged here, and nothing is started.
        if (context == null) {
            cn.jiguang.d.d.g(z[0], z[2]);
        } else if (!cn.jiguang.c.b.b.c()) {
            cn.jiguang.c.f.d.a().a(new j(this, context, str, bundle, 0));
        } else {
            c(context, str, bundle);
        }
    }
}
