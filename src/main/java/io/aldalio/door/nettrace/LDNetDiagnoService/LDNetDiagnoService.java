/*
 * Runs a fixed sequence of network checks on its own thread and reports text as it goes: the facts
 * string built by the constructor, connectivity, a DNS lookup, a TCP connect to the first address,
 * three pings, then a ping-based route trace of up to 30 hops. execute starts the thread and
 * records it in worker, and step checks that field before every report. Clearing or replacing
 * worker makes the old thread's next step throw InterruptedException. The running ping process is
 * kept in process so that a stop can destroy it and unblock the read.
 */
package io.aldalio.door.nettrace.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Diagnoses the network path to a domain on a background thread: the app and device facts it was
 * given, the network, a DNS lookup, a TCP connect to port 80, ping, and a trace of the route by ping
 * with a rising TTL. Each step's text goes to the listener as it comes, the whole log at the end.
 */
public class LDNetDiagnoService {
    private static final int PORT = 80;
    /**
     * Milliseconds allowed for the TCP connect.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    /**
     * The trace stops after hop 30 even if the domain never answered.
     */
    private static final int MAX_HOPS = 30;

    private Context context;
    private String facts;
    private String domain;
    private LDNetDiagnoListener listener;
    private boolean useJNICTrace;
    /**
     * Everything step has reported, handed whole to OnNetDiagnoFinished.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * The thread that is currently allowed to report; null after a stop.
     */
    private volatile Thread worker;
    /**
     * The ping now running, if any, so that another thread can destroy it.
     */
    private volatile Process process;

    /**
     * execute needs the full constructor, because this one leaves the context, domain and listener
     * unset.
     */
    public LDNetDiagnoService() {
    }

    public LDNetDiagnoService(Context context, String theAppCode, String theAppName, String theAppVersion,
                              String theUID, String theDeviceID, String theDormain, String theCarrierName,
                              String theISOCountryCode, String theMobileCountryCode, String theMobileNetCode,
                              LDNetDiagnoListener theListener) {
        this.context = context;
        this.domain = theDormain;
        this.listener = theListener;
        // Built once here, with the device model and Android release read from Build, and reported
        // as the first step.
        this.facts = "App code: " + theAppCode + "\nApp name: " + theAppName + "\nApp version: " + theAppVersion
                + "\nUser id: " + theUID + "\nDevice id: " + theDeviceID + "\nDomain: " + theDormain
                + "\nCarrier: " + theCarrierName + "\nISO country code: " + theISOCountryCode
                + "\nMobile country code: " + theMobileCountryCode + "\nMobile network code: " + theMobileNetCode
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n";
    }

    /**
     * No native trace library ships with the app: the choice is kept, and the route is traced with
     * the system's ping either way.
     */
    public void setIfUseJNICTrace(boolean use) {
        useJNICTrace = use;
    }

    public void execute() {
        // Each call starts a new thread and makes it the worker, so a run that is still going is
        // ended at its next step.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    diagnose();
                    // Also reached when DNS fails, since diagnose then simply returns with the
                    // failure line as the end of the log.
                    listener.OnNetDiagnoFinished(log.toString());
                } catch (InterruptedException stopped) {
                    // stopNetDialogsis: the diagnosis ends without a final log
                }
            }
        }, "LDNetDiagnoService");
        worker.start();
    }

    /**
     * Stops a diagnosis that is running; on one that is not, it does nothing.
     */
    public void stopNetDialogsis() {
        // Clears worker first, so even if the interrupt lands outside a blocking call, the
        // thread's next step throws.
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
            Process ping = process;
            if (ping != null) {
                // Destroying ping ends its output, so a read blocked in ping returns and the
                // thread reaches its next step.
                ping.destroy();
            }
        }
    }

    private void diagnose() throws InterruptedException {
        step(facts);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network, which is reported as not
        // connected.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        step(network != null && network.isConnected()
                ? "Network: connected, " + network.getTypeName() + "\n" : "Network: not connected\n");

        long start = System.nanoTime();
        InetAddress[] addresses;
        try {
            // Resolves every address of the domain; a name that does not resolve ends the
            // diagnosis after that line, with no connect or ping.
            addresses = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e) {
            step("DNS lookup of " + domain + " failed: the domain does not resolve\n");
            return;
        }
        step("DNS lookup of " + domain + ": " + Arrays.toString(addresses) + " in " + millisSince(start) + " ms\n");

        start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // Only the first resolved address is tried, on port 80 with a 3 second limit.
            socket.connect(new InetSocketAddress(addresses[0], PORT), CONNECT_TIMEOUT);
            step("TCP connect to " + addresses[0].getHostAddress() + ":" + PORT + " in " + millisSince(start) + " ms\n");
        } catch (IOException e) {
            step("TCP connect to " + addresses[0].getHostAddress() + ":" + PORT + " failed: " + e.getMessage() + "\n");
        }

        try {
            // Three echo requests 0.2 s apart, each waiting up to 2 s for its reply.
            step("Ping " + domain + ":\n" + ping("-c", "3", "-i", "0.2", "-W", "2", domain));
            step("Trace route to " + domain + ":\n");
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                String hop = "*";
                boolean reached = false;
                // Each probe sends one packet with its TTL set to ttl. A line starting with From
                // is the router where the packet expired; for example, at ttl 3 it becomes hop 3
                // and the trace moves on to ttl 4. A line containing " bytes from " is the domain
                // itself answering, which ends the trace, and with neither line the hop shows *.
                for (String line : ping("-c", "1", "-W", "1", "-t", String.valueOf(ttl), domain).split("\n")) {
                    if (line.startsWith("From ")) {
                        hop = line;
                    } else if (line.contains(" bytes from ")) {
                        hop = line;
                        reached = true;
                    }
                }
                step(ttl + "\t" + hop + "\n");
                if (reached) {
                    break;
                }
            }
        } catch (IOException e) {
            step("Ping failed: " + e.getMessage() + "\n");
        }
    }

    /**
     * Throws instead of reporting once this thread is no longer the worker, which is how a stop or
     * a new run ends the diagnosis.
     */
    private void step(String text) throws InterruptedException {
        if (worker != Thread.currentThread()) {
            throw new InterruptedException();
        }
        log.append(text);
        listener.OnNetDiagnoUpdated(text);
    }

    /** Runs the system's ping and gives what it prints. */
    private String ping(String... arguments) throws IOException, InterruptedException {
        String[] command = new String[arguments.length + 1];
        command[0] = "ping";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        // Stderr is merged into stdout so ping's error messages appear in the returned text.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
            }
            // Waits for ping to exit after its output ends; an interrupt here throws, and the
            // finally block still destroys the process.
            process.waitFor();
        } finally {
            process.destroy();
        }
        return output.toString();
    }

    private static long millisSince(long startNanos) {
        // Whole milliseconds, truncated, so 2,999,999 ns gives 2.
        return (System.nanoTime() - startNanos) / 1000000;
    }
}
