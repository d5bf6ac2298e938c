/*
 * Wraps one Socket.IO client connection for the app. getInstance returns a single process-wide
 * manager, initialize builds the socket from a URL read from a system property with a built-in
 * fallback, and connect, sendMsg, addListener and disConnect then act on it. The socket lives in
 * the companion object, so initialize must run first, or reading the lateinit socket throws.
 * Connect and message callbacks are reposted to the main looper, so listeners run on the UI
 * thread.
 */
package com.alvezo.android.Socket

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.socket.client.IO
import io.socket.client.Socket

class SocketManager private constructor(context: Context) {
    internal lateinit var socketId: String

    companion object {
        lateinit var socket: Socket
        @JvmName("socket") fun getSocket() = socket
        var socketManager: SocketManager? = null
        internal val socketUrl get() = System.getProperty("alvezo.socket.url", "http://203.0.113.10:3435")!!
        /**
         * Creates the manager on the first call only; the context passed to any later call is not
         * used.
         */
        fun getInstance(context: Context): SocketManager {
            if (socketManager == null) {
                socketManager = SocketManager(context)
            }
            return socketManager!!
        }
    }

    fun isConnected(): Boolean {
        return socket.connected()
    }

    val isConnected: Boolean @JvmName("connected") get() = isConnected()

    fun initialize(socketListener: SocketListener) {
        try {
            socket = IO.socket(socketUrl)
            socket.on(
                Socket.EVENT_CONNECT
            ) {
                Handler(Looper.getMainLooper()).post {
                    socketListener.onConnected()
                    if (socket.connected()) {
                        // socketId is set only after a connect callback finds the socket still
                        // connected, so reading it before then throws because it is lateinit.
                        socketId = socket.id()
                    }
                }

            }
                .on(Socket.EVENT_DISCONNECT) { args ->
                    Handler(Looper.getMainLooper()).post {
                        // Disconnects are not reported to the listener
                        if (args != null && !args.isEmpty()) {
                        }
                    }
                }
        } catch (e: Exception) {
            // A failure while creating the socket is only printed, so socket may stay unassigned
            // and any later call on it throws.
            e.printStackTrace()
        }
    }

    fun connect() {
        if (!socket.connected()) {
            socket.connect()
        }
    }

    fun sendMsg(key: String, vararg args: Any) {
        // Emits only while connected; when disconnected, the message is dropped rather than
        // queued.
        if (socket.connected()) {
            socket.emit(key, *args)
        }
    }

    fun addListener(key: String, socketMessageListener: SocketMessageListener) {
        socket.on(key) { args ->
            Handler(Looper.getMainLooper()).post {
                // Callbacks with a null or empty argument array are not forwarded to the listener.
                if (args != null && args.size > 0) {
                    socketMessageListener.onMessage(*args)
                }
            }
        }
    }

    fun disConnect() {
        if (socket.connected()) {
            socket.disconnect()
        }
    }

    interface SocketMessageListener {
        fun onMessage(vararg args: Any)
    }

    interface SocketListener {
        fun onConnected()
        fun onDisConnected()
    }
}
