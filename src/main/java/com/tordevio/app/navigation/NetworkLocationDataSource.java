/*
 * Supplies HERE positioning with location fixes streamed as text lines over TCP, and mirrors each
 * fix into Android's GPS and network test providers. The constructor opens a server socket on a
 * system-chosen port, starts a reader thread, advertises the port over NSD, registers both test
 * providers and then creates a main-looper Handler. The reader thread parses each line into a
 * status and an optional Location and posts them to the Handler as a Message. The Handler acts
 * only between start and stop: it reports status changes, stores the last fix and pushes it into
 * both providers. tearDown interrupts the thread, closes the socket and unregisters the service.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.here.android.mpa.common.LocationDataSource;
import com.here.android.mpa.common.PositioningManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkLocationDataSource extends LocationDataSource {
    private static final String LOG_TAG = NetworkLocationDataSource.class.getName();

    /**
     * Status ordinal last reported through onStatusUpdated; it starts at 0, so a first message
     * whose status is 0 produces no callback.
     */
    protected int mLastStatus;
    protected Handler mHandler;
    protected Location mLastLocation;


    /**
     * Set by start and cleared by stop; the reader thread keeps running either way, and messages
     * that arrive while this is false are dropped.
     */
    protected boolean mUpdatesEnabled;

    protected NsdManager mNsdManager;
    protected NsdManager.RegistrationListener mRegistrationListener;
    protected NsdServiceInfo mServiceInfo;
    protected String mServiceName;
    protected ServerSocket mServerSocket;
    protected Thread mServerThread;
    protected Context mContext;
    protected LocationManager mLocationManager;


    public NetworkLocationDataSource(Context context) throws IOException {
        super();

        mContext = context;

        initializeServerSocket();
        registerService();

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The booleans follow the Android signature, so network, satellite, cell and monetary
            // cost are all false, while altitude, speed and bearing support are true, matching the
            // fields the reader thread fills in.
            mLocationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                    false, false, false, false, true,
                    true, true, 0, 5);

            mLocationManager.addTestProvider(LocationManager.NETWORK_PROVIDER,
                    false, false, false, false, true,
                    true, true, 0, 5);

            mLocationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            mLocationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        } catch (RuntimeException e) {
            // Undoes the socket, thread and NSD registration before rethrowing, because
            // addTestProvider can throw if the app is not allowed to set mock locations.
            tearDown();
            throw e;
        }


        // Created after the reader thread is already running; until this is assigned, parsed lines
        // are discarded by the reader's null check.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Runs on the main thread, so mLastStatus and mLastLocation are only written here.
                if (mUpdatesEnabled) {
                    int status = inputMessage.arg1;
                    if (status != mLastStatus) {
                        onStatusUpdated(PositioningManager.LocationMethod.GPS_NETWORK, status);
                        mLastStatus = status;
                    }

                    // An "unknown" line arrives with a null location, which changes the status but
                    // keeps the previous fix.
                    if (null != inputMessage.obj) {
                        mLastLocation = (Location) inputMessage.obj;

                        try {
                            mLocationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER,
                                    mLastLocation);

                            mLocationManager.setTestProviderLocation(LocationManager.NETWORK_PROVIDER,
                                    mLastLocation);
                        } catch (Exception e) {
                            Log.i(LOG_TAG, "Error setting mock location: " + e.getMessage());
                        }
                    }
                }
            }
        };
    }

    public void initializeServerSocket() throws IOException {
        // Initialize a server socket on a random port
        mServerSocket = new ServerSocket(0);


        // Serves one client connection at a time: it reads lines until that client closes, then
        // accepts the next one.
        mServerThread = new Thread(() -> {
            Socket socket = null;
            while (!Thread.interrupted()) {
                try {
                    // tearDown interrupts and then closes the socket, so this blocking call throws
                    // an IOException that is caught, and the next loop check sees the interrupt
                    // and exits.
                    socket = mServerSocket.accept();

                    Charset charset = Charset.forName("UTF-8");
                    InputStreamReader inputStreamReader = new InputStreamReader(socket.getInputStream(), charset);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String str = null;
                    while ((str = bufferedReader.readLine()) != null) {
                        Log.i(LOG_TAG, "received: " + str);

                        // Each line is either "unknown" or "latitude,longitude,speed,heading"
                        String[] data = str.split(",");


                        // A line such as "10.5,20.25,3.0,180" sets latitude 10.5, longitude 20.25,
                        // speed 3.0 m/s and bearing 180 with status AVAILABLE; the single word
                        // "unknown" sends TEMPORARILY_UNAVAILABLE and no location.
                        int status = 0;

                        Location location = new Location(LocationManager.GPS_PROVIDER);
                        if (1 == data.length && "unknown".equals(data[0])) {
                            status = PositioningManager.LocationStatus.TEMPORARILY_UNAVAILABLE.ordinal();
                            location = null;
                        } else if (4 == data.length) {

                            double latitude = Double.parseDouble(data[0]);
                            double longitude = Double.parseDouble(data[1]);
                            float speed = Float.parseFloat(data[2]);
                            float heading = Float.parseFloat(data[3]);

                            location.setLatitude(latitude);
                            location.setLongitude(longitude);
                            location.setSpeed(speed);
                            location.setBearing(heading);

                            // Altitude and accuracy are fixed values, and both timestamps are
                            // filled in because a mock Location needs them.
                            location.setAltitude(1d);
                            location.setAccuracy(1f);
                            location.setTime(System.currentTimeMillis());
                            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

                            status = PositioningManager.LocationStatus.AVAILABLE.ordinal();
                        }

                        if (mHandler != null) {
                            Message mes = mHandler.obtainMessage();
                            mes.obj = location;
                            mes.arg1 = status;
                            mHandler.sendMessage(mes);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                mServerSocket.close();
            } catch (IOException io) {
                throw new RuntimeException(io);
            }
        });

        mServerThread.start();
    }

    /**
     * Requires initializeServerSocket to have run first, since the advertised port is read from
     * mServerSocket.
     */
    public void registerService() {
        // Register service
        int localPort = mServerSocket.getLocalPort();

        mServiceInfo = new NsdServiceInfo();
        // NSD may rename the service on a name conflict; the listener then stores the name that
        // was actually registered.
        mServiceName = "Eleos";
        mServiceInfo.setServiceName(mServiceName);
        mServiceInfo.setServiceType("_locationstream._tcp");
        mServiceInfo.setPort(localPort);

        initializeRegistrationListener();

        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        mNsdManager.registerService(
                mServiceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                // Keep the name that was actually registered
                Log.i(LOG_TAG, "onServiceRegister(): " + serviceInfo.getServiceName());
                mServiceName = serviceInfo.getServiceName();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.i(LOG_TAG, "onRegistrationFailed(): " + "errorCode)");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.i(LOG_TAG, "onServiceUnregistered()" + serviceInfo.getServiceName());
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
    }

    /**
     * Assumes the constructor got as far as registerService, since mServerThread, mServerSocket
     * and mNsdManager are used without null checks.
     */
    public void tearDown() {
        Log.d(LOG_TAG, "tearDown()");
        mServerThread.interrupt();
        try {
            mServerSocket.close();
        } catch (IOException e) {
            Log.i(LOG_TAG, "Error closing server socket: " + e.getMessage());
        }
        mNsdManager.unregisterService(mRegistrationListener);
    }

    @Override
    public boolean start(PositioningManager.LocationMethod locationMethod) {
        Log.d(LOG_TAG, "start()");
        mUpdatesEnabled = true;
        return true;
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop()");
        mUpdatesEnabled = false;
    }

    @Override
    public int getIndoorStatus() {
        return 0;
    }

    @Override
    public int getGpsStatus() {
        // GPS and network status both come from the same last stream status.
        return mLastStatus;
    }

    @Override
    public int getNetworkStatus() {
        return mLastStatus;
    }

    @Override
    public Location getLastKnownLocation() {
        return mLastLocation;
    }
}
