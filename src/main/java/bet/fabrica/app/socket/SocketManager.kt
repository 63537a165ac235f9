/*
 * Keeps one shared Socket.IO connection for live grid and match updates, created lazily by
 * connectSocket and reused until disconnect. Join calls store a callback and a room name, then
 * emit a join request. Listeners registered once route "grid:update" arrays to the grid callback
 * and "event:update" objects to the callback stored for their match_id. Every connect re-emits the
 * stored rooms. Joins and leaves act only while connected, so connectSocket must succeed first.
 */
package bet.fabrica.app.socket

import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject

object SocketManager {

    private const val TAG = "SOCKET-MNGR"
    // The system property "bet.fabrica.socket" points the app at another server (tests and runs use the local stub).
    private val SOCKET_URL = System.getProperty("bet.fabrica.socket", "wss://ws.sportsbook.example/live")

    /**
     * Null until connectSocket builds it; disconnect sets it back to null, so the next
     * connectSocket builds a new socket and registers listeners again.
     */
    private var socket: Socket? = null

    // Persistent callbacks reused on reconnect
    private var gridCallback: ((String) -> Unit)? = null
    /**
     * Keyed by the matchId string passed to joinEventRoom, but looked up by the integer match_id
     * turned to text, so a room joined as "007" never receives match_id 7.
     */
    private val eventCallbacks = mutableMapOf<String, (String) -> Unit>()

    /**
     * Holds "grid" or "event:<matchId>"; as a set, joining twice keeps one entry and is rejoined
     * once.
     */
    private val activeRooms = mutableSetOf<String>()

    fun connectSocket(onConnected: (() -> Unit)? = null) {
        // Options and listeners are set up only on the first call or after disconnect, so repeated
        // calls add no duplicate handlers.
        if (socket == null) {
            val opts = IO.Options()
            opts.transports = arrayOf("websocket", "polling")
            socket = IO.socket(SOCKET_URL, opts)

            socket?.apply {
                on(Socket.EVENT_CONNECT) {
                    Log.d(TAG, "Socket connected")
                    // Runs on every connect, so rooms stored by earlier joins are requested again.
                    rejoinRooms()
                }
                on(Socket.EVENT_DISCONNECT) {
                    Log.d(TAG, "Socket disconnected")
                }
                on(Socket.EVENT_CONNECT_ERROR) {
                    Log.e(
                        TAG,
                        "Connection error: ${if (it.isNotEmpty()) it[0].toString() else "unknown"}"
                    )
                }
            }

            setupListeners()
        }

        if (socket?.connected() == false) {
            // The one-shot handler runs onConnected at the next connect only; if already connected
            // it runs at once instead.
            socket?.once(Socket.EVENT_CONNECT) { onConnected?.invoke() }
            socket?.connect()
        } else {
            onConnected?.invoke()
        }
    }

    // Register listeners once and dispatch to callbacks
    private fun setupListeners() {
        socket?.apply {
            on("grid:update") { args ->
                if (args.isNotEmpty()) {
                    // Only the first argument is read; grid data must be a JSONArray and is passed
                    // on as JSON text.
                    when (val raw = args[0]) {
                        is JSONArray -> gridCallback?.invoke(raw.toString())
                        else -> Log.e(TAG, "grid:update — formato inesperado: ${raw?.javaClass?.simpleName}")
                    }
                }
            }
            on("event:update") { args ->
                if (args.isNotEmpty()) {
                    when (val raw = args[0]) {
                        is JSONObject -> {
                            // A missing or non-numeric match_id gives -1 and drops the update;
                            // match_id 42 reaches the callback stored under "42".
                            val matchId = raw.optInt("match_id", -1)
                            if (matchId != -1) {
                                eventCallbacks[matchId.toString()]?.invoke(raw.toString())
                            }
                        }
                        else -> Log.e(TAG, "event:update — formato inesperado: ${raw?.javaClass?.simpleName}")
                    }
                }
            }
        }
    }

    fun joinGridList(onUpdate: (String) -> Unit) {
        // When not connected it returns before storing the callback or room, so nothing is
        // rejoined later.
        if (socket == null || !socket!!.connected()) {
            Log.d(TAG, "Socket not connected, cannot join grid")
            return
        }
        gridCallback = onUpdate
        activeRooms.add("grid")
        socket?.emit("join:grid")
        Log.d(TAG, "Joined grid room")
    }

    fun joinEventRoom(matchId: String, onUpdate: (String) -> Unit) {
        if (socket == null || !socket!!.connected()) {
            Log.d(TAG, "Socket not connected, cannot join event $matchId")
            return
        }
        // A second join for the same match replaces the earlier callback.
        eventCallbacks[matchId] = onUpdate
        activeRooms.add("event:$matchId")
        socket?.emit("join:event", matchId)
        Log.d(TAG, "Joined event room: $matchId")
    }

    fun leaveGridList() {
        // When not connected it returns early, leaving the callback and room stored, so the room
        // is rejoined on the next connect.
        if (socket == null || !socket!!.connected()) return
        gridCallback = null
        activeRooms.remove("grid")
        socket?.emit("leave:grid")
        Log.d(TAG, "Left grid room")
    }

    fun leaveEventRoom(matchId: String) {
        if (socket == null || !socket!!.connected()) return
        eventCallbacks.remove(matchId)
        activeRooms.remove("event:$matchId")
        socket?.emit("leave:event", matchId)
        Log.d(TAG, "Left event room: $matchId")
    }

    private fun rejoinRooms() {
        for (room in activeRooms) {
            if (room == "grid") {
                socket?.emit("join:grid")
                Log.d(TAG, "Rejoined grid room")
            } else if (room.startsWith("event:")) {
                // Other room names are skipped.
                val matchId = room.removePrefix("event:")
                socket?.emit("join:event", matchId)
                Log.d(TAG, "Rejoined event room: $matchId")
            }
        }
    }

    fun disconnect() {
        if (socket == null) return

        // Clear room and callback state before dropping listeners
        activeRooms.clear()
        gridCallback = null
        eventCallbacks.clear()

        // off() with no arguments drops every listener, including those from setupListeners, which
        // connectSocket registers again.
        socket?.off()
        socket?.disconnect()
        socket = null
        Log.d(TAG, "Socket disconnected and listeners cleared")
    }
}
