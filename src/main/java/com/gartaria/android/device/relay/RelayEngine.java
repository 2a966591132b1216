/*
 * Relays traffic between two communication protocols: each message arriving on the source is sent
 * to the target, and the target's reply is written back to the source. Both steps are counted in
 * the shared RelayServiceInfoModel, which also mirrors each side's connection state and holds the
 * last error. start() chooses how to come up: a socket source gets a local TCP server on its own
 * port, optionally advertised through NsdManager, and a WebSocket source gets a local WebSocket
 * server. In both cases afterStart() runs from the server's onStart callback; any other source
 * goes to afterStart() at once, which marks the relay RUNNING and connects both protocols. Both
 * protocols must be set before start() or stop(), since those methods use them directly. A failed
 * connect, or a target that drops while running, records an error and stops the relay through
 * stopIgnoreError().
 */
package com.gartaria.android.device.relay;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol;
import com.gartaria.android.core.filter.Filter;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.socket.DefaultSocketServer;
import com.gartaria.android.device.socket.IServerCallback;
import com.gartaria.android.device.socket.WebSocketServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;

public class RelayEngine {

	private static final String TAG = "RelayEngine";

	/**
	 * Copied into each protocol's configuration when that protocol is set, so changing it affects
	 * only protocols set afterwards; 20000 ms is 20 seconds.
	 */
	public static int DEFAULT_SEND_TIMEOUT = 20000;

	/**
	 * Shared status model: the engine writes counters, states and errors into it, and its
	 * observers see each change.
	 */
	public final RelayServiceInfoModel mRelayInfo;
	private IRelayCallback mCallback;
	private ComProtocol mSourceProtocol;
	private ComProtocol mTargetProtocol;
	private DefaultSocketServer mSocketServer;
	private WebSocketServer mWebSocketServer;
	/**
	 * Set only by the four-argument constructor; while it is null, the socket server is never
	 * advertised.
	 */
	@Nullable
	private NsdManager nsdManager;
	/**
	 * Created on the first registration and cleared on unregistration, so each register/unregister
	 * cycle uses a fresh listener.
	 */
	@Nullable
	private NsdManager.RegistrationListener registrationListener;

	/**
	 * Stores only the model; protocols must be supplied through the setters before start() or
	 * stop().
	 */
	public RelayEngine(RelayServiceInfoModel info) {
		mRelayInfo = info;
	}

	public RelayEngine(@NonNull RelayServiceInfoModel info, @NonNull ComProtocol source, @NonNull ComProtocol target) {
		this(info);
		this.setSourceProtocol(source);
		this.setTargetProtocol(target);
	}

	public RelayEngine(@NonNull RelayServiceInfoModel info, @NonNull ComProtocol source, @NonNull ComProtocol target, @Nullable NsdManager nsdManager) {
		this(info);
		this.setSourceProtocol(source);
		this.setTargetProtocol(target);
		this.nsdManager = nsdManager;
	}

	/**
	 * Installs the forwarding logic on the source and snapshots its type, state and description
	 * into the model. Example: a message 0x0102 raises the received count, is sent to the target,
	 * raises the sent count, and the target's reply is written back to the source.
	 */
	public void setSourceProtocol(ComProtocol source) {
		mSourceProtocol = source;
		mSourceProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
		mSourceProtocol.addOnMessageListener(new ComProtocol.IOnEvent<byte[]>() {
			@Override
			public void onEvent(byte[] event) {
				// A null message is logged and dropped without being counted.
				if (event == null) {
					Log.e(TAG, "Received null event...");
					return;
				}
				try {
					// The received count rises before the send, so if send throws, the received
					// count ends one above the sent count and the source gets no reply.
					mRelayInfo.incrementCommandReceivedByRelayCount();
					if (mCallback != null) {
						// The callback is given null, not a parsed Command.
						mCallback.onCommandReceivedFromSource(null);
					}
					Log.d(TAG, "Source received message: " + "0x" + Helper.ByteArrayToHexString(event));
					// Blocks until the target answers or its send timeout elapses.
					byte[] response = mTargetProtocol.send(event);
					if (mCallback != null) {
						mCallback.onCommandSentToTarget(null);
					}
					mRelayInfo.incrementCommandSentToTargetCount();
					Log.d(TAG, "Sending response to source: " + "0x" + Helper.ByteArrayToHexString(response));
					mSourceProtocol.write(response);
				} catch (Exception e) {
					Log.e(TAG, "Source cannot transfer data to target due to error: " + e.getMessage(), e);
				}
			}
		});
		// Keeps sourceInfo.state in step with the source's connection state.
		mSourceProtocol.addOnConnectionStatusChangeListener(new ComProtocol.OnConnectionStatusChangeListener() {
			@Override
			public void onConnectionStatusChange(@NonNull ConnectionState newStatus, @Nullable ConnectionState previousStatus) {
				mRelayInfo.sourceInfo.state = newStatus;
				mRelayInfo.notifyObservers();
			}
		});
		mRelayInfo.setSourceProtocol(mSourceProtocol);
	}

	/**
	 * No message listener is added to the target; its replies come back only as the return value
	 * of send().
	 */
	public void setTargetProtocol(ComProtocol target) {
		mTargetProtocol = target;
		mTargetProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
		mTargetProtocol.addOnConnectionStatusChangeListener(new ComProtocol.OnConnectionStatusChangeListener() {
			@Override
			public void onConnectionStatusChange(@NonNull ConnectionState newStatus, @Nullable ConnectionState previousStatus) {
				mRelayInfo.targetInfo.state = newStatus;
				mRelayInfo.notifyObservers();
				// A running relay whose device link went down stops with DEVICE_DISCONNECTED.
				if (newStatus == ConnectionState.DISCONNECTED && previousStatus == ConnectionState.CONNECTED
						&& mRelayInfo.state == RelayServiceInfoModel.State.RUNNING) {
					mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.DEVICE_DISCONNECTED));
					stopIgnoreError();
				}
			}
		});
		mRelayInfo.setTargetProtocol(mTargetProtocol);
	}

	/**
	 * The relay server listens on the same port as the source's address, so the source can connect
	 * to it once the server is up.
	 */
	public void start() throws Exception {
		Log.d(TAG, "Starting relay...");
		if (mSourceProtocol instanceof SocketProtocol) {
			SocketProtocol socketProtocol = (SocketProtocol) this.mSourceProtocol;
			int port = socketProtocol.getAddress().getPort();
			// connect at the end, once the server is started
			startSocketServer(port);
		} else if (mSourceProtocol instanceof WebSocketProtocol) {
			startWebSocketServer();
		} else {
			// No server is needed, so the protocols are connected immediately.
			afterStart();
		}
	}

	/**
	 * Always binds to localhost port 8080; address reuse lets a restart rebind the port quickly
	 * after a previous stop.
	 */
	private void startWebSocketServer() throws Exception {
		mWebSocketServer = WebSocketServer.createOnLocalhost(8080);
		mWebSocketServer.setReuseAddr(true);
		mWebSocketServer.setCallbacks(new IServerCallback() {
			@Override
			public void onStart() {
				afterStart();
			}

			@Override
			public void onStop() {
				Log.i(TAG, "Server stop");
				mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
				// Clearing the field stops a later stop() call from stopping this server a second
				// time.
				mWebSocketServer = null;
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				Log.e(TAG, "Server error", ex);
			}

			@Override
			public void onMessage(final WebSocket conn, ByteBuffer message) {
				// Each incoming message is rebroadcast to the clients; the filter flags only the
				// connection the message came from.
				mWebSocketServer.broadcast(message.array(), new Filter<WebSocket>() {
					@Override
					public boolean isFiltered(WebSocket item) {
						return item.equals(conn);
					}
				});
			}
		});
		mWebSocketServer.start();
	}

	private void startSocketServer(final int port) throws IOException {
		Log.d(TAG, "Starting mSocket relay server");
		// An AsyncTask can run only once, so a new server is built when there is none or the
		// previous one has finished. Listeners are attached only to a newly built server.
		if (mSocketServer == null || mSocketServer.getStatus() == AsyncTask.Status.FINISHED) {
			mSocketServer = new DefaultSocketServer();
			mSocketServer.setPort(port).setEventListener(new DefaultSocketServer.OnEventListener() {
				@Override
				public void onStart() {
					// The TCP service is advertised only when an NsdManager was given and the API
					// level is at least JELLY_BEAN, and it uses the same port as the server.
					if (nsdManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						registerTcpService(nsdManager, port);
					}
					afterStart();
				}

				@Override
				public void onStop() {
					Log.i(TAG, "Server is now stop");
					mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
					if (nsdManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						unregisterTcpService(nsdManager);
					}
				}

				@Override
				public void onError(Throwable e) {
					Log.e(TAG, "Exception after server start", e);
					String message;
					// A BindException means the port is already taken. The error is recorded as
					// SOCKET_SERVER_ERROR, but the state is not changed here.
					if (e instanceof BindException) {
						message = "Cannot start server on port " + mSocketServer.getPort() + ". It is already used by someone else. You should configure another port.";
					} else {
						message = "Cannot start mSocket server";
					}
					mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.SOCKET_SERVER_ERROR, e, message));
				}
			}).setSocketListener(new SocketConnectionHandler.Event() {
				public void onMessage(final SocketConnectionHandler socket, byte[] message) {
					mSocketServer.broadcast(message, new Filter<SocketConnectionHandler>() {
						@Override
						public boolean isFiltered(SocketConnectionHandler item) {
							return item.equals(socket);
						}
					});
				}
			});
		}
		if (mSocketServer != null) {
			mSocketServer.runAsync();
		}
	}

	/**
	 * Does nothing when nothing was registered.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void unregisterTcpService(NsdManager nsdManager) {
		if (registrationListener != null) {
			nsdManager.unregisterService(registrationListener);
			registrationListener = null;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void registerTcpService(NsdManager nsdManager, int port) {
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("Tap manager relay");
		service.setServiceType("_tapm2m._tcp");
		service.setPort(port);

		if (registrationListener == null) {
			initializeRegistrationListener();
		}
		nsdManager.registerService(service, NsdManager.PROTOCOL_DNS_SD, registrationListener);
	}

	private void afterStart() {
		try {
			Log.d(TAG, "Connecting communication protocols..");
			// RUNNING is set before connecting, so a target that connects and then drops is
			// handled by the target listener as a device disconnect.
			mRelayInfo.setState(RelayServiceInfoModel.State.RUNNING);
			mSourceProtocol.connect();
			mTargetProtocol.connect();
			Log.d(TAG, "Relay is now started!");
		} catch (Exception e) {
			Log.e(TAG, "Exception after server start", e);
			mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.UNKNOWN, e));
			// Any exception from either connect is recorded as UNKNOWN, and the relay is then
			// stopped.
			stopIgnoreError();
		}
	}

	/**
	 * Any Throwable from stop() is logged and stored as UNKNOWN, replacing an error recorded just
	 * before, such as DEVICE_DISCONNECTED.
	 */
	public void stopIgnoreError() {
		try {
			this.stop();
		} catch (Throwable e) {
			Log.w(TAG, "Cannot stop server properly", e);
			mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.UNKNOWN, e));
		}
	}

	/**
	 * Disconnects only the source protocol. The socket server stops asynchronously, so its onStop
	 * (STOPPED again, plus NSD unregistration) runs later; the callback's onStop comes last.
	 */
	public void stop() throws Exception {
		mSourceProtocol.disconnect();
		mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
		if (mSocketServer != null) {
			mSocketServer.stopAsync();
		}
		if (mWebSocketServer != null) {
			mWebSocketServer.stop();
		}
		if (mCallback != null) {
			mCallback.onStop();
		}
	}

	public void setCallback(IRelayCallback callback) {
		mCallback = callback;
	}


	public RelayServiceInfoModel getInfo() {
		return mRelayInfo;
	}

	/**
	 * Simply calls start() on the calling thread.
	 */
	public void runAsync() throws Exception {
		start();
	}

	public ComProtocol getTargetProtocol() {
		return mTargetProtocol;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void initializeRegistrationListener() {
		registrationListener = new NsdManager.RegistrationListener() {

			private String serviceName;

			@Override
			public void onServiceRegistered(NsdServiceInfo NsdServiceInfo) {
				serviceName = NsdServiceInfo.getServiceName();
			}

			@Override
			public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
				Log.e(TAG, "onRegistrationFailed with code " + errorCode);
			}

			@Override
			public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
				Log.d(TAG, "onServiceUnregistered " + serviceInfo);
			}

			@Override
			public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
				Log.e(TAG, "onUnregistrationFailed with code " + errorCode);
			}

		};
	}
}
