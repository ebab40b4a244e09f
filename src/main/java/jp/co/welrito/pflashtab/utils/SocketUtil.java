/*
 * A thread that holds a TCP connection open, optionally sends one line, reads UTF-8 text and
 * splits it into lines. Each complete line is posted to the constructing thread's Handler, which
 * invokes the fragment's public String-taking method named by updateMethodName through reflection.
 * run calls connect repeatedly while mThreadState is true, and a failed connection is closed and
 * retried after 3 s. The loop ends once mThreadState goes false: through finish() from outside, a
 * read timeout, a reflection failure, or more than 20 counted failures. finish closes the socket
 * and streams and drops the fragment, so no more lines are delivered.
 */
package jp.co.welrito.pflashtab.utils;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * @brief リアルタイムAPIを実装するためのクラス
 */
public class SocketUtil extends Thread{
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * construction must happen on a looper thread such as the main thread.
     */
    private final Handler mHandler = new Handler();
    // Written by finish() on the main thread and read by this thread.
    private volatile Socket mSocket = null;
    private InputStream mIn = null;
    private OutputStream mOut = null;

    private String mIp ;
    private int mPort ;
    private int mConnectCnt ;

    /**
     * getMethod only finds public methods, so the fragment's target must be public and take
     * exactly one String.
     */
    private String mUpdateMethodName ;
    private Fragment mFragment ;
    public static final String SEND_STR = "pflashtab";
    private String mSendStr ;
    private volatile boolean mThreadState ;

    /**
     * A zero read timeout means reads block with no time limit.
     */
    private static final int TIME_OUT = 0;

    /**
     * @brief コンストラクタ
     * @param ip アクセスするIP
     * @param port アクセスするport
     * @param updateMethodName 受信した行を渡すFragmentのメソッド名
     * @param fragment 受信した行を渡すFragment
     * @param sendStr アクセス時に送る文字列
     * @details
     * APIをアクセスするためにはipとportが必要です。updateMethodNameはコンストラクタのなかでupdateViewというviewのfunction参考による設定になります。
     */
    public SocketUtil(String ip, int port, String updateMethodName, Fragment fragment, String sendStr) {
        this.mIp = ip;
        this.mPort = port;
        this.mUpdateMethodName = updateMethodName;
        this.mFragment = fragment;
        this.mSendStr = sendStr;
        // Starting true lets run enter its loop; finish is the normal way to clear it.
        this.mThreadState = true;
        this.mConnectCnt = 0;
    }

    /**
     * @brief threadのrun関数
     * @details
     * OPEN SOCKET API
     */
    public void run() {
        // Each connect call returns when its connection fails or the state flag is cleared, and
        // then a new connection is attempted.
        while (this.mThreadState) {
            try {
                Log.d("SocketUtil", "SM-connect");
                connect(this.mIp, this.mPort);
            } catch (Exception e) {
                Log.d("SocketUtil", "SM-run-:"+e);
                // An exception escaping connect stops the thread instead of retrying.
                this.mThreadState = false;
            }
        }
        finish();
    }

    // 接続し、受信データを改行ごとに通知する
    private void connect(String host, int port) {
        // recvString carries a partial line across reads, but only within one connection, because
        // it is reset on every call.
        char[] buffer = new char[1024];
        int buffer_len;
        String recvString = "";
        try {
            mSocket = new Socket(host, port);  // socketconnect
            mSocket.setSoTimeout(TIME_OUT);    // TIME_OUTする時間を設定
            mIn = mSocket.getInputStream();
            // The reader keeps a character split between two reads until its last byte arrives.
            Reader reader = new InputStreamReader(mIn, "UTF-8");
            // The start string is sent only when it is non-empty, and a newline is added to end
            // it.
            if (!StringUtils.isEmpty(this.mSendStr)) {
                mOut = mSocket.getOutputStream();
                if (mSocket != null && mSocket.isConnected()) {
                    mOut.write((this.mSendStr + "\n").getBytes());
                    mOut.flush();
                }
            }

            // Lines are split on the system line separator, which is "\n" on Android; an empty
            // property also falls back to "\n".
            String separator = System.getProperty("line.separator");
            if (StringUtils.isEmpty(separator)) separator = "\n";
            int separator_len = separator.length();

            // finish on another thread sets the flag or nulls mSocket, which ends the loop after
            // the current read returns.
            while (this.mThreadState && mSocket != null && mSocket.isConnected()) {
                // Receiving side
                buffer_len = reader.read(buffer);
                // The server closed the connection: retried like a failed read.
                if (buffer_len < 0) throw new IOException("end of stream");

                // A zero-length read adds nothing and is skipped.
                if (buffer_len > 0) {
                    recvString += new String(buffer, 0, buffer_len);
                    for (; ; ) {
                        // Stops delivering lines as soon as finish has nulled the socket, even
                        // when more lines are buffered.
                        if (mSocket == null) break;
                        // Example: "a\nb\nc" delivers "a" and "b" and leaves "c" to be finished by
                        // a later read.
                        int n = recvString.indexOf(separator, 0);
                        if (n == -1) break;
                        if (recvString.length() < n + separator_len) break;
                        String line = recvString.substring(0, n);
                        updateView(line);
                        recvString = recvString.substring(n + separator_len);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            Log.d("SocketUtil", "SocketManager-SocketTimeoutException-error:" + e);
            finish();
        } catch (Exception e) {
            // The failed socket, and with it its streams, is closed before the next one is opened.
            Socket socket = mSocket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            // The count is never reset by a successful connection. It is checked before the
            // increment: with the count starting at 0, failures 1 to 21 pass the check and the
            // 22nd calls finish. That failure still sleeps 3 s, and then run sees the flag
            // cleared.
            if (this.mConnectCnt > 20) finish();
            this.mConnectCnt++;
            try {
                // Waits between reconnection attempts so a downed server is not hit in a tight
                // loop.
                sleep(3000);
            } catch (InterruptedException e1) {
                Log.d("SocketUtil", "e1" + e1);
            }
            Log.d("SocketUtil", "SocketManager-connect-error:" + e);
        }
    }

    // 受信した行をFragmentのメソッドへ渡す
    private void updateView(final String line) {
        // Runs on the Handler's thread, in the order the lines were received.
        mHandler.post(() -> {
            try {
                // Lines already queued when finish cleared the fragment are dropped here.
                if (mFragment == null) {
                    return;
                }
                // Looked up on the runtime class for every line, so public methods inherited by a
                // subclass are found too.
                Method method = mFragment.getClass().getMethod(mUpdateMethodName, String.class);
                method.invoke(mFragment, line);
            } catch (SecurityException e) {
                Log.d("SocketUtil", "SM-SecurityException:" + e);
                finish();
            } catch (Exception e) {
                Log.d("SocketUtil", "SM-InvocationTargetException:" + e.getCause());
                finish();
            }
        });
    }

    /**
     * Can be called from any thread. Closing the socket unblocks a pending read in connect, which
     * then fails into its catch and returns, and run then exits because the flag is cleared.
     */
    public void finish() {
        this.mThreadState = false;

        if (this.mSocket != null && !this.mSocket.isClosed()) {
            try {
                this.mSocket.close();
            } catch (IOException ignored) {
            }
            this.mSocket = null;
        }

        if (this.mIn != null) {
            try {
                this.mIn.close();
            } catch (IOException ignored) {
            }
            this.mIn = null;
        }

        if (this.mOut != null) {
            try {
                this.mOut.close();
            } catch (IOException ignored) {
            }
            this.mOut = null;
        }
        // Dropping the fragment reference stops further delivery and keeps a finished thread from
        // holding on to the fragment.
        mFragment = null;
    }
}
