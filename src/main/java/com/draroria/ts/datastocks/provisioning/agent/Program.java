/*
 * A command-line agent that reads eight positional arguments and a few optional prefixed flags,
 * authenticates against the access-control API with the SJS credentials, and then reads a PEC
 * mailbox over IMAPS. It fetches acceptance notifications between two dates and hands each
 * qualifying message to a ProvisioningWorker on a thread pool. main drives the sequence: logging
 * setup, validateParams, getParams, the optional API base path, getAuthenticationToken, then
 * startPecProvisioning. The pecStore field is opened in initializePecSystem and closed at the end
 * of startPecProvisioning, so both must run on the same instance. The date formatters are static
 * and shared by every caller.
 */
package com.draroria.ts.datastocks.provisioning.agent;

import com.google.gson.Gson;
import com.draroria.datastocks.rest.client.ApiException;
import com.draroria.datastocks.rest.client.api.AccessControlApiApi;
import com.draroria.datastocks.rest.client.model.JwtAuthenticationRequest;
import com.draroria.legal.it.pec.Folder;
import com.draroria.legal.it.pec.PecException;
import com.draroria.legal.it.pec.PecMessage;
import com.draroria.legal.it.pec.ServiceProvider;
import com.draroria.legal.it.pec.Store;
import com.draroria.ts.datastocks.provisioning.agent.model.JwtAuthenticationToken;
import com.draroria.ts.datastocks.provisioning.agent.run.ProvisioningWorker;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class Program {
	
	private static final Logger LOG = Logger.getLogger(Program.class);
	
    /**
     * Between 8 and 12 arguments are accepted; for example, eight required values plus "-t:4" and
     * "-p:..." gives 10, which passes the count check.
     */
    private static final int REQUIRED_PARAMETERS_NUMBER = 8;
    private static final int OPTIONAL_PARAMETERS_NUMBER = 4;
    
    /**
     * The required values are read only by these fixed indexes 0 to 7, so optional flags must come
     * after them.
     */
    private static final int REQUIRED_PARAMETERS_PEC_USERNAME_POSITION = 0;
    private static final int REQUIRED_PARAMETERS_PEC_PASSWORD_POSITION = 1;
    private static final int REQUIRED_PARAMETERS_PEC_INCOMING_HOST_POSITION = 2;
    private static final int REQUIRED_PARAMETERS_PEC_INCOMING_PORT_POSITION = 3;
    private static final int REQUIRED_PARAMETERS_PEC_SEARCH_FROM_DATE_POSITION = 4;
    private static final int REQUIRED_PARAMETERS_PEC_SEARCH_TO_DATE_POSITION = 5;
    private static final int REQUIRED_PARAMETERS_SJS_USERNAME_POSITION = 6;
    private static final int REQUIRED_PARAMETERS_SJS_PASSWORD_POSITION = 7;
    
    private static final String REQUIRED_PARAMETERS_PEC_USERNAME_NAME = "PEC account username";
    private static final String REQUIRED_PARAMETERS_PEC_PASSWORD_NAME = "PEC account password";
    private static final String REQUIRED_PARAMETERS_PEC_INCOMING_HOST_NAME = "PEC incoming service host FQDN";
    private static final String REQUIRED_PARAMETERS_PEC_INCOMING_PORT_NAME = "PEC incoming service port number";
    private static final String REQUIRED_PARAMETERS_PEC_SEARCH_FROM_DATE_NAME = "PEC search start date";
    private static final String REQUIRED_PARAMETERS_PEC_SEARCH_TO_DATE_NAME = "PEC search end date";
    private static final String REQUIRED_PARAMETERS_SJS_USERNAME_NAME = "SJS account username";
    private static final String REQUIRED_PARAMETERS_SJS_PASSWORD_NAME = "SJS account password";
    
    private static final String PEC_SUBJECT_NOTIFICAZIONE_AI_SENSI_DELLA_LEGGE_N_53 = "Notificazione ai sensi della legge n. 53 del 1994";
    private static final String PEC_INPUT_SEARCH_DATE_FORMAT_YYYYMMDD = "yyyy-MM-dd";
    /**
     * This formatter parses the two search-date arguments and formats them back in the fetch log;
     * a SimpleDateFormat instance is lenient by default, so out-of-range fields roll over instead
     * of failing.
     */
    private static final SimpleDateFormat PEC_INPUT_SEARCH_DATE_FORMATTER = new SimpleDateFormat(PEC_INPUT_SEARCH_DATE_FORMAT_YYYYMMDD);
    private static final String PEC_SEARCH_DATE_FORMAT_DDMMYYYY = "dd-MM-yyyy";
    private static final SimpleDateFormat PEC_SEARCH_DATE_FORMATTER = new SimpleDateFormat(PEC_SEARCH_DATE_FORMAT_DDMMYYYY);
    
    /**
     * The executor is given this many minutes in awaitTermination before any remaining workers are
     * interrupted.
     */
    private static final Integer POOL_TIMEOUT_MINUTES_DEFAULT = 3;
    /**
     * Passed unchanged to every ProvisioningWorker as its timeout argument.
     */
    private static final int DEFAULT_THREAD_TIMEOUT = 1;
    
    /**
     * Indexed by the same positions as the args array and used in the error messages and in the
     * startup log.
     */
    private static final String[] REQUIRED_PARAMETERS_NAME = new String[] {
            REQUIRED_PARAMETERS_PEC_USERNAME_NAME,
            REQUIRED_PARAMETERS_PEC_PASSWORD_NAME,
            REQUIRED_PARAMETERS_PEC_INCOMING_HOST_NAME,
            REQUIRED_PARAMETERS_PEC_INCOMING_PORT_NAME,
            REQUIRED_PARAMETERS_PEC_SEARCH_FROM_DATE_NAME,
            REQUIRED_PARAMETERS_PEC_SEARCH_TO_DATE_NAME,
            REQUIRED_PARAMETERS_SJS_USERNAME_NAME,
            REQUIRED_PARAMETERS_SJS_PASSWORD_NAME
        };
    
    private static final Class<?>[] REQUIRED_PARAMETERS_TYPE = new Class<?>[] {
            String.class,
            String.class,
            String.class,
            Integer.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
    
    /**
     * Holds the decoded arguments; the required values are plain public fields, while the two
     * optional values keep their defaults (pool size 1, empty base path) unless a flag overrides
     * them.
     */
    private static final class Parameters {
        public String pecUsername;
        public String pecPassword;
        public String pecIncomingServiceHost;
        /**
         * The port is held as a Short, so validateParams rejects any port above 32767; for example
         * "993" passes but "40000" raises NumberFormatException.
         */
        public Short pecIncomingServicePort;
        public Date searchStartDate;
        public Date searchEndDate;
        public String sjsUsername;
        public String sjsPassword;
        private Integer threadPoolSize = 1;
        private String endpointUrlBasePath = "";
        
        public Parameters(String pecUsername, String pecPassword, String pecIncomingServiceHost,
                Short pecIncomingServicePort, Date searchStartDate, Date searchEndDate, String sjsUsername,
                String sjsPassword) {
            this.pecUsername = pecUsername;
            this.pecPassword = pecPassword;
            this.pecIncomingServiceHost = pecIncomingServiceHost;
            this.pecIncomingServicePort = pecIncomingServicePort;
            this.searchStartDate = searchStartDate;
            this.searchEndDate = searchEndDate;
            this.sjsUsername = sjsUsername;
            this.sjsPassword = sjsPassword;
        }
        public Integer getThreadPoolSize() {
            return this.threadPoolSize;
        }
        
        public void setThreadPoolSize(Integer threadPoolSize) {
            // Sizes of zero or below are forced to 1, so "-t:0" or "-t:-3" runs on a single
            // thread; a null argument would fail on unboxing.
            if (threadPoolSize <= 0) { threadPoolSize = 1; }
            this.threadPoolSize = threadPoolSize;
        }
        
        public String getEndpointUrlBasePath() { return this.endpointUrlBasePath; }
        public void setEndpointUrlBasePath(String value) { this.endpointUrlBasePath = value; }
    }
    
    /**
     * Checks only the argument count, the port and the two date formats, and throws
     * IllegalArgumentException on the first failure, which main logs before returning. The count
     * error always reports the required count even when too many arguments were given.
     */
    private static void validateParams(String[] args) {
        
        if (args.length < REQUIRED_PARAMETERS_NUMBER || args.length > REQUIRED_PARAMETERS_NUMBER + OPTIONAL_PARAMETERS_NUMBER) {
            throw new IllegalArgumentException(String.format("Wrong parameters number. Required %d, found %d", REQUIRED_PARAMETERS_NUMBER, args.length));
        }
        
        for (int i = 0; i < REQUIRED_PARAMETERS_NUMBER; i++) {
            // Only the port is checked as a number here, and as a Short, as getParams later
            // parses it.
            if (i == REQUIRED_PARAMETERS_PEC_INCOMING_PORT_POSITION) {
                try {
                    Short.parseShort(args[i]);
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException(String.format("Wrong parameter format at position %d (%s): %s", i, REQUIRED_PARAMETERS_NAME[i], ex.getMessage()));
                }
            }
            if (i == REQUIRED_PARAMETERS_PEC_SEARCH_FROM_DATE_POSITION || i == REQUIRED_PARAMETERS_PEC_SEARCH_TO_DATE_POSITION) {
                try {
                    PEC_INPUT_SEARCH_DATE_FORMATTER.parse(args[i]);
                } catch (ParseException ex) {
                    throw new IllegalArgumentException(String.format("Wrong parameter format at position %d (%s): %s", i, REQUIRED_PARAMETERS_NAME[i], ex.getMessage()));
                }
            }
        }
    }
    
    /**
     * Assumes validateParams has already passed, so the parses of the port and dates are expected
     * to succeed. A ParseException is rewrapped as IllegalArgumentException. Because main calls
     * this outside its try block, a bad "-t:" number propagates out of main.
     */
    private static Parameters getParams(String[] args) {
        try {
            Program.Parameters ret = new Parameters(
                args[REQUIRED_PARAMETERS_PEC_USERNAME_POSITION],
                args[REQUIRED_PARAMETERS_PEC_PASSWORD_POSITION],
                args[REQUIRED_PARAMETERS_PEC_INCOMING_HOST_POSITION],
                Short.parseShort(args[REQUIRED_PARAMETERS_PEC_INCOMING_PORT_POSITION]),
                PEC_INPUT_SEARCH_DATE_FORMATTER.parse(args[REQUIRED_PARAMETERS_PEC_SEARCH_FROM_DATE_POSITION]),
                PEC_INPUT_SEARCH_DATE_FORMATTER.parse(args[REQUIRED_PARAMETERS_PEC_SEARCH_TO_DATE_POSITION]),
                args[REQUIRED_PARAMETERS_SJS_USERNAME_POSITION],
                args[REQUIRED_PARAMETERS_SJS_PASSWORD_POSITION]);
            // Optional arguments: "-t:<pool size>" and "-p:<endpoint base path>"
            Optional<String> threadPoolSize = Arrays.asList(args).stream().filter(arg -> arg.toLowerCase().startsWith("-t:")).findAny();
            if (threadPoolSize.isPresent()) {
                // The text between the first and second colon is taken, so "-t:4" yields 4. With
                // nothing after the colon, split returns one element and indexing [1] throws.
                String n = threadPoolSize.get().split(":")[1];
                ret.setThreadPoolSize(Integer.parseInt(n));
            }
            Optional<String> baseUrl = Arrays.asList(args).stream().filter(arg -> arg.toLowerCase().startsWith("-p:")).findAny();
            if (baseUrl.isPresent()) {
                // substring(3) keeps everything after the prefix, including any further colons in
                // the path.
                ret.setEndpointUrlBasePath(baseUrl.get().substring(3));
            }
            return ret;
        } catch (ParseException ex) {
            throw new IllegalArgumentException(String.format("Error while decoding params: %s", ex.getMessage()));
        }
    }
    
    /**
     * One API client per Program; setEndpointUrlBasePath changes its base path before
     * getAuthenticationToken uses it.
     */
    private final AccessControlApiApi accessControlApi = new AccessControlApiApi();
    /**
     * Set by initializePecSystem and closed at the end of startPecProvisioning.
     */
    private Store pecStore;
    
    public void setEndpointUrlBasePath(String value)
    {
        this.accessControlApi.getApiClient().setBasePath(value);
    }
       
    public Program() { }
    
    public static void main(String[] args) {
        
        Logger rootLogger = Logger.getRootLogger();

        // The console appender is added before the file appender, so output still appears if the
        // log file cannot be opened.
        rootLogger.setLevel(Level.DEBUG);
        PatternLayout layout = new PatternLayout("%d{ISO8601} [%t] %-5p %c %x - %m%n");
        rootLogger.addAppender(new ConsoleAppender(layout));
        String logFilePath = "application.log";
        // This stays empty unless "-l:" is given. File.getParent returns null for a bare file name
        // such as "-l:app.log", and that null is what the workers then receive.
        String temporaryFilesPath = "";
        // Optional argument "-l:<log file path>"; its directory also holds temporary files
        Optional<String> logFilePathArg = Arrays.asList(args).stream().filter(arg -> arg.toLowerCase().startsWith("-l:")).findAny();
        if (logFilePathArg.isPresent()) {
        	logFilePath = logFilePathArg.get().substring(3);
        	File logFile = new File(logFilePath);
        	temporaryFilesPath = logFile.getParent();
        }
        RollingFileAppender fileAppender;
        try{
        	// Opening the file may throw IOException; in that case only console logging continues.
        	fileAppender = new RollingFileAppender(layout, logFilePath);
            rootLogger.addAppender(fileAppender);
        }catch(IOException e){
        	System.out.println("Failed to add appender !!");
        }
        Program program;
        String startupParamsMessage;
        try {
            // Validation errors are only logged, and main returns normally without touching the
            // mailbox or the API.
            validateParams(args);
            startupParamsMessage = "Program started with the following parameters: \n";
            for (int i = 0; i < REQUIRED_PARAMETERS_NUMBER; i++) {
                // The two password positions are masked, so credentials never reach the startup
                // log.
                String value = (i == REQUIRED_PARAMETERS_PEC_PASSWORD_POSITION || i == REQUIRED_PARAMETERS_SJS_PASSWORD_POSITION)
                        ? "********" : args[i];
                startupParamsMessage += String.format("\t%s = %s\n", REQUIRED_PARAMETERS_NAME[i], value);
            }
            LOG.info(startupParamsMessage);
            program = new Program();
        } catch (IllegalArgumentException iaex) {
            LOG.error(iaex.getMessage());
            return;
        }
        Program.Parameters params = getParams(args);
        // A blank or absent "-p:" leaves the client at its default base path.
        if (!StringUtils.isBlank(params.getEndpointUrlBasePath())) {
            program.setEndpointUrlBasePath(params.getEndpointUrlBasePath());
        }
        try {
            JwtAuthenticationToken token = program.getAuthenticationToken(params.sjsUsername, params.sjsPassword);
            LOG.info("Successfully authenticated by DraroRia Datastocks auth API through SJS account credentials");
            
            program.startPecProvisioning(
                token.getToken(),
                params.pecIncomingServiceHost,
                params.pecIncomingServicePort,
                params.pecUsername,
                params.pecPassword,
                params.searchStartDate,
                params.searchEndDate,
                params.getThreadPoolSize(),
                params.getEndpointUrlBasePath(),
                temporaryFilesPath);
            
        } catch (ApiException ex){
            LOG.error(String.format("API call error (%d): %s (%s)",
                        ex.getCode(),
                        ex.getResponseBody(),
                        ex.getMessage()));
            // API failures are logged with status code and response body, then rethrown so main
            // ends with an exception. The other checked failures below are only logged.
            throw new RuntimeException(ex);
        } catch (PecException | ParseException | IOException | InterruptedException ex) {
            LOG.error(ex);
        } 
    }
    
    /**
     * Opens an IMAPS store with the given credentials and keeps it in pecStore for the later
     * close. It returns the store's default folder, which is then searched.
     */
    private Folder initializePecSystem(
            String pecIncomingHostName,
            Short pecIncomingHostPort,
            String pecAccountUsername,
            String pecAccountPassword) throws PecException {
        
        pecStore = ServiceProvider.getStore(true, "imaps");
        pecStore.connect(pecIncomingHostName, pecIncomingHostPort, pecAccountUsername, pecAccountPassword);
        return pecStore.getDefaultFolder();
    }
    
    public JwtAuthenticationToken getAuthenticationToken(
            String username,
            String password
            ) throws ApiException
    {
        // The API response object is turned into text with toString and then parsed by Gson. This
        // relies on that text being JSON matching JwtAuthenticationToken's fields; a null parse
        // result is turned into a SecurityException.
        final JwtAuthenticationToken token = new Gson().fromJson(
                accessControlApi.createAuthenticationTokenUsingPOST(
                        new JwtAuthenticationRequest().username(username).password(password)
                        ).toString(),
                JwtAuthenticationToken.class
                );
        if (token == null) {
            throw new SecurityException("Could not deserialize authentication token");
        }
        return token;
    }
    
    /**
     * Connects to the mailbox, fetches acceptance notifications in the date range, and queues one
     * worker per message that passes the header and subject checks. It then waits up to
     * POOL_TIMEOUT_MINUTES_DEFAULT minutes before forcing shutdown and closing the store.
     */
    public void startPecProvisioning(
            String authorizationToken,
            String pecIncomingHostName,
            Short pecIncomingHostPort,
            String pecAccountUsername,
            String pecAccountPassword,
            Date searchFrom,
            Date searchTo,
            Integer threadPoolSize,
            String basePath,
            String temporaryFilesPath
            ) throws PecException, ParseException, ApiException, IOException, InterruptedException {
        
        Folder incomingPecFolder = initializePecSystem(pecIncomingHostName, pecIncomingHostPort, pecAccountUsername, pecAccountPassword);
        if (incomingPecFolder == null) {
            throw new RuntimeException("Incoming PEC Folder not initialized");
        }
        LOG.info("Fetching PECs...");
        // The date range is passed straight to the folder; the filtering below is applied on top
        // of whatever this returns.
        List<PecMessage> result = incomingPecFolder.fetchAcceptanceNotifications(searchFrom, searchTo);
        Boolean finished = false;
        // With an empty list no executor is created, and finished stays false.
        if (result.size() > 0) {
            
            LOG.info(String.format(
                "Fetched %d PEC elements from %s to %s...",
                result.size(),
                PEC_INPUT_SEARCH_DATE_FORMATTER.format(searchFrom),
                PEC_INPUT_SEARCH_DATE_FORMATTER.format(searchTo)));
            
            ExecutorService es = null;
            // threadPoolSize is unboxed for this comparison; any value above 1 gets a fixed pool
            // of that size, for example 4 gives four worker threads.
            if (threadPoolSize == 1) {
                LOG.info("Executing provisioning tasks with a single thread");
                es = Executors.newSingleThreadExecutor();
            } else {
                es = Executors.newFixedThreadPool(threadPoolSize);
                LOG.info(String.format("Concurrently executing provisioning tasks (pool size = %d)", threadPoolSize));
            }
            
            for (PecMessage pecMessage : result) {
                
                LOG.info(String.format("Processing Messagge ID: %s...", pecMessage.getMessageId()));
                
                // Only messages whose X-Ricevuta header equals "accettazione", ignoring case, go
                // on; others are logged and skipped.
                if (!pecMessage.getHeaders().get("X-Ricevuta").equalsIgnoreCase("accettazione")) {
                    LOG.info(String.format("\tMessage X-Ricevuta header not valid: message ID %s will not be processed", pecMessage.getMessageId()));
                    continue;
                }
                
                // Messages whose subject lacks the fixed notification text are skipped without a
                // log line.
                if (!pecMessage.getSubject().contains(PEC_SUBJECT_NOTIFICAZIONE_AI_SENSI_DELLA_LEGGE_N_53)) {
                    continue;
                }

                LOG.info(String.format("Message X-Ricevuta conforms to RdAC: message ID %s will be processed", pecMessage.getMessageId()));
                
                // Every worker shares the same token, base path, temporary directory and timeout;
                // only the message differs.
                ProvisioningWorker worker = new ProvisioningWorker(
                        pecMessage,
                        authorizationToken,
                        basePath,
                        temporaryFilesPath,
                        DEFAULT_THREAD_TIMEOUT);
                
                LOG.info(String.format("Executing worker thread for Message ID: %s", pecMessage.getMessageId()));
                // execute only queues the task. Exceptions thrown inside a worker stay on the pool
                // thread and do not reach this loop.
                es.execute(worker);
            }
            
            try {
                // shutdown stops new submissions but lets queued tasks finish. finished becomes
                // true only if all tasks end within the timeout.
                es.shutdown();
                finished = es.awaitTermination(POOL_TIMEOUT_MINUTES_DEFAULT, TimeUnit.MINUTES);
            } catch (InterruptedException e) { 
                LOG.error("Tasks interrupted");
            } finally {
                if (!es.isTerminated()) {
                    LOG.error("Interrupting non-finished tasks");
                }
                // shutdownNow runs in every case, interrupting workers still running after a
                // timeout or interruption; after a clean termination it has nothing left to stop.
                es.shutdownNow();
                LOG.info("Executor service shutdown completed");
            }
        } else {
            LOG.info(String.format("No PECs found between %s and %s", searchFrom, searchTo));
        }
        // The store is closed only after the pool has finished or been forced down, so workers do
        // not lose the connection mid-task.
        pecStore.close();

        // Logs false when there were no messages, when the timeout expired, or when the wait was
        // interrupted.
        LOG.info(String.format("Main thread completed: %s", finished.toString()));
    }  
}
