/*
 * Moves one certified-mail message into the datastock service as a two-stage upload, run as a
 * Runnable. run first saves the raw message bytes to a temporary .eml file. It then posts a
 * datastock description built by prepareGivenDatastock and polls its tracker, then posts the file
 * as the payload and polls that tracker. Both polls share one start time, so the configured
 * timeout in minutes bounds them together. A failure after the datastock exists is wrapped in
 * AfterDatastockProvisioningCompletedException, so the outer handler deletes that datastock; once
 * the file is written, it is deleted whatever happens next.
 */
package com.draroria.ts.datastocks.provisioning.agent.run;

import com.draroria.legal.it.pec.Address;
import com.draroria.legal.it.pec.PecException;
import com.draroria.legal.it.pec.PecMessage;
import com.draroria.ts.datastocks.provisioning.agent.AfterDatastockProvisioningCompletedException;

import io.swagger.client.ApiException;
import io.swagger.client.api.DatastockProvisioningApiApi;
import io.swagger.client.api.DatastockStorageApiApi;
import io.swagger.client.model.AsynchronousOperationTracker;
import io.swagger.client.model.AsynchronousOperationTracker.StatusEnum;
import io.swagger.client.model.AsynchronouslyProvisionedDatastockResource;
import io.swagger.client.model.Descriptive;
import io.swagger.client.model.ProvisionableDatastockResource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class ProvisioningWorker implements Runnable {
	private final PecMessage _message;
	private final String _authorizationToken;
	private final DatastockStorageApiApi _datastockStorageApi;
	private final DatastockProvisioningApiApi _datastockProvisioningApi;
	/**
	 * Read on every timeout check, where it is unboxed, so it must be non-null.
	 */
	private final Integer _payloadUploadOperationTimeoutInMinutes;
	/**
	 * An empty string means temporary files are written relative to the process working directory.
	 */
	private final String _temporaryFilesBasePath;
	
	
	private static final Logger LOG = Logger.getLogger(ProvisioningWorker.class);
	
	/**
	 * A blank basePath leaves both clients on their default base path; the token is stored raw and
	 * gets its Bearer prefix per request.
	 */
	public ProvisioningWorker(PecMessage message, String authorizationToken, String basePath, String temporaryFilesBasePath, Integer payloadUploadOperationTimeoutInMinutes) {
		this._message = message;
		this._authorizationToken = authorizationToken;
		this._datastockProvisioningApi = new DatastockProvisioningApiApi();
		this._datastockStorageApi = new DatastockStorageApiApi();
		
		if (!StringUtils.isBlank(basePath)) {
			this._datastockProvisioningApi.getApiClient().setBasePath(basePath);
			this._datastockStorageApi.getApiClient().setBasePath(basePath);
		}
		this._temporaryFilesBasePath = !StringUtils.isBlank(temporaryFilesBasePath) ? temporaryFilesBasePath : "";
		this._payloadUploadOperationTimeoutInMinutes = payloadUploadOperationTimeoutInMinutes;
	}
	
	/**
	 * Decides whether polling continues: COMPLETED and ERROR end it, UNDEFINED is rejected with an
	 * unchecked exception that run does not catch, and every other status keeps the loop going.
	 */
	private boolean awaitForTrackerCompletion(StatusEnum currentStatus) {
    	switch(currentStatus) {
	    	case UNDEFINED: throw new IllegalArgumentException(String.format("Stato tracker non valido: %s", currentStatus.getValue()));
	    	case COMPLETED: 
	    	case ERROR: return false;
	    	default: return true;
    	}		
	}	
	
	/**
	 * Fetches the full raw message through its folder by message ID; these bytes become the .eml
	 * payload.
	 */
	private byte[] extractMessagePayload(PecMessage message) throws PecException, IOException, MessagingException  {
		return message.getFolder().getMessageContents(message.getMessageId());
	}
	
	/**
	 * True once start plus the configured minutes lies before now; for example, a start at 10:00
	 * with 15 minutes reports expiry at any check after 10:15.
	 */
	private Boolean trackableOperationTimeoutExpired(Date startTime) {
		return DateUtils.addMinutes(startTime, this._payloadUploadOperationTimeoutInMinutes).before(new Date());
	}
	
	/**
	 * Builds the metadata sent before the payload: a fresh random UUID as DRUI, five descriptives
	 * and a one-line description. The DRUI chosen here is later reused to address the payload
	 * upload.
	 */
	private ProvisionableDatastockResource prepareGivenDatastock(PecMessage message) {
		final String drui = UUID.randomUUID().toString();
		
		ProvisionableDatastockResource data = new ProvisionableDatastockResource();
		
		String allRecipients = "";
		// Joins recipient addresses with "; " before every entry but the first, so a@x and b@y
		// give "a@x; b@y"; no recipients leaves an empty string.
		int i = 0;
		for (Address recipientAddress : message.getAllRecipients()) {
			if (i++ > 0) 
				allRecipients += "; ";
			allRecipients += recipientAddress.getAddress();
		}
		
		data.setDrui(drui);
		
		data.addDescriptivesItem(new Descriptive().descriptiveId("subject")
				.name("Oggetto")
				.value(this._message.getSubject()));
		data.addDescriptivesItem(new Descriptive().descriptiveId("receivedDate")
				.name("Data ricezione")
				.value(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(this._message.getReceivedDate())));
		data.addDescriptivesItem(new Descriptive().descriptiveId("from.Address")
				.name("Mittente - Indirizzo")
				.value(this._message.getFrom().getAddress()));
		data.addDescriptivesItem(new Descriptive().descriptiveId("to.Recipients")
				.name("Destinatari")
				.value(allRecipients));
		// Recipients of the original message come from the certification data header rather than
		// from the envelope.
		data.addDescriptivesItem(new Descriptive().descriptiveId("original.message.Recipients")
				.name("Destinatari messaggio originale")
				.value(this._message.getDatiCert().getIntestazione().getDestinatari().getValue()));
		
		data.setDescription(String.format("Da: %s, ricevuto il: %s - Oggetto: %s", this._message.getFrom().getAddress(), this._message.getReceivedDate().toString(), this._message.getSubject()));
		
		return data;
	}
	
	/**
	 * Removes the datastock by its DRUI; only run's compensation handler calls this.
	 */
	private void deleteDatastock(String authorizationToken, AsynchronouslyProvisionedDatastockResource provisionedDatastock) throws ApiException {
		this._datastockStorageApi.deleteUsingDELETE(this.formatBearerToken(authorizationToken), provisionedDatastock.getDrui());
	}
	
	/**
	 * Every API call passes the stored token through here, so the token must be given without the
	 * Bearer prefix.
	 */
	private String formatBearerToken(String authorizationToken) {
		return String.format("Bearer %s", authorizationToken);
	}
	
	private AsynchronouslyProvisionedDatastockResource sendDatastock(String authorizationToken, ProvisionableDatastockResource data) throws ApiException {
		return this._datastockProvisioningApi.receiveUsingPOST(this.formatBearerToken(authorizationToken), data);
	}

	private AsynchronousOperationTracker sendDatastockPayload(String authorizationToken, String fileName, String contentType, String drui, File data) throws ApiException {
		return this._datastockProvisioningApi.receivePayloadUsingPOST(this.formatBearerToken(authorizationToken), contentType, drui, data, fileName);
	}
	
	private AsynchronousOperationTracker getOperationTracker(String authorizationToken, String trackerId) throws ApiException {
		return this._datastockProvisioningApi.trackUsingGET(this.formatBearerToken(authorizationToken), trackerId);
	}
	
	@Override
	public void run() {
		try {
			// ottenere un temp file con il contenuto del messaggio

			byte[] payloadFileContents = this.extractMessagePayload(this._message);
			
			// Message IDs such as "<ab/c@host>" become "ab_c@host": angle brackets are stripped
			// and path separators replaced, so the ID cannot point into subdirectories.
			String fileName = this._message.getMessageId();
			if (fileName.startsWith("<")) 
				fileName = fileName.substring(1);
			if (fileName.endsWith(">")) 
				fileName = fileName.substring(0, fileName.length() - 1);
			fileName = fileName.replace('/', '_').replace('\\', '_');
			// Prepends the base path plus the platform separator (nothing when the path is empty)
			// and appends the current epoch milliseconds, e.g. /tmp/ab_c@host-1700000000000.eml,
			// so runs for one message get distinct names unless they start in the same
			// millisecond.
			fileName = 
				String.format("%s%s%s-%s.eml"
						, this._temporaryFilesBasePath
						, StringUtils.isEmpty(this._temporaryFilesBasePath) ? "" : System.getProperty("file.separator")
						, fileName
						,String.valueOf(new Date().getTime()));
			
			File file = new File(fileName);
			FileUtils.writeByteArrayToFile(file, payloadFileContents);
			
			try {
				AsynchronouslyProvisionedDatastockResource provisionedDatastock = null;
				ProvisionableDatastockResource data = null;
				
				AsynchronousOperationTracker tracker = null;
				AsynchronousOperationTracker payloadTracker = null;
				
				// One start time serves both polling loops, so the timeout covers datastock and
				// payload processing together rather than each separately.
				final Date trackableOperationStart = new Date();
				
				// caricamento datastock
				try {
					data = this.prepareGivenDatastock(this._message);
					
					// If this post fails, the rethrown ApiException reaches the outer handler,
					// which only logs it; no deletion is attempted.
					provisionedDatastock = this.sendDatastock(this._authorizationToken, data);

					LOG.info(String.format("Sending datastock for message ID %s", this._message.getMessageId()));
				} catch (ApiException aex) {
					LOG.error(aex);
					
					throw aex;
				}
				
				try {
					// Polls every five seconds until the status is COMPLETED or ERROR or the
					// timeout elapses; the sleep follows each fetch, so even an immediate
					// completion costs five seconds.
					String trackerId = provisionedDatastock.getAsynchronousProvisioningInformation().getTracker().getTrackingId();
					
					StatusEnum currentStatus = StatusEnum.UNDEFINED;
					do {
						tracker = this.getOperationTracker(this._authorizationToken, trackerId);
						currentStatus = tracker.getStatus();
		    	        
	    	        	Thread.sleep(5000);
					} while (awaitForTrackerCompletion(currentStatus) && !trackableOperationTimeoutExpired(trackableOperationStart));
					
					// After a timeout the status is still non-terminal and falls to default, so
					// the payload upload still proceeds.
					switch(currentStatus) {
						case COMPLETED : {
							LOG.info(String.format("Datastock for message ID %s successfully uploaded", this._message.getMessageId()));
							
							break;
						}
						case ERROR: {
							LOG.error(String.format(" ---> Datastock for message ID %s NOT uploaded: %s", this._message.getMessageId(), tracker.getErrorMessages().stream().collect(Collectors.joining(", "))));
							
							// This exception is not one of the types caught just below, so it
							// reaches run's outer handler, which deletes provisionedDatastock.
							throw new AfterDatastockProvisioningCompletedException(String.format("Datastock upload for message ID %s FAILED", this._message.getMessageId()), provisionedDatastock);
						}
						default: break;
					}
				} catch (ApiException | InterruptedException dtex) {
					LOG.error(dtex);
					LOG.warn(String.format(" ---> PAYLOAD for message ID %s datastock NOT uploaded: %s", this._message.getMessageId(), tracker == null ? "" : tracker.getErrorMessages().stream().collect(Collectors.joining(", "))));

					throw new AfterDatastockProvisioningCompletedException(dtex, provisionedDatastock);
				}

				// caricamento payload del datastock
				try {
					// Sent as message/rfc822 under the file's bare name and the DRUI generated in
					// prepareGivenDatastock.
					payloadTracker = this.sendDatastockPayload(this._authorizationToken, file.getName(), "message/rfc822", data.getDrui(), file);	
					LOG.info(String.format("Sending PAYLOAD for message ID %s datastock", this._message.getMessageId()));
					
					StatusEnum currentStatus = StatusEnum.UNDEFINED;
					
					String payloadTrackerId = payloadTracker.getTrackingId();
					
					currentStatus = payloadTracker.getStatus();
					
					// Same polling rule as the datastock tracker, still measured from the shared
					// start time, so a slow first stage leaves less time here.
					do {
						payloadTracker = this.getOperationTracker(this._authorizationToken, payloadTrackerId);
						currentStatus = payloadTracker.getStatus();
	    	        
	    	        	Thread.sleep(5000);
					} while (awaitForTrackerCompletion(currentStatus) && !trackableOperationTimeoutExpired(trackableOperationStart));
					
					switch(currentStatus) {
						case COMPLETED: {
							LOG.info(String.format("PAYLOAD for message ID %s datastock successfully uploaded", this._message.getMessageId()));
							
							break;
						}
						case ERROR : {
							LOG.error(String.format(" ---> PAYLOAD for message ID %s datastock NOT uploaded: %s", this._message.getMessageId(), payloadTracker.getErrorMessages().stream().collect(Collectors.joining(", "))));
	
							throw new AfterDatastockProvisioningCompletedException(String.format("Payload upload for message ID %s datastock FAILED", this._message.getMessageId()), provisionedDatastock);
						}
						default:
							break;
					}
				} catch (ApiException | InterruptedException ex) {
					LOG.error(ex);
					LOG.warn(String.format(" ---> PAYLOAD for message ID %s datastock NOT uploaded: %s", this._message.getMessageId(), payloadTracker == null ? "" : payloadTracker.getErrorMessages().stream().collect(Collectors.joining(", "))));

					throw new AfterDatastockProvisioningCompletedException(ex, provisionedDatastock);
				}
			} finally {
				LOG.info(String.format("Trying to delete temporary file %s", file.getAbsolutePath()));

				FileUtils.deleteQuietly(file);
			}
		} catch (IOException | PecException | MessagingException | ApiException iex) {
			LOG.error(String.format("Could not obtain message ID %s contents: %s", this._message.getMessageId(), iex.getMessage()));
		} catch (AfterDatastockProvisioningCompletedException ddex) {
			LOG.warn(String.format("Datastock for message ID %s will be removed", this._message.getMessageId()));

			try {
				this.deleteDatastock(this._authorizationToken, ddex.getDatastock());
				
				LOG.warn(String.format("Datastock for message ID %s successfully removed", this._message.getMessageId()));
			} catch (ApiException aex) {
				LOG.error(String.format("Datastock for message ID %s could not be removed. %d (%s): %s", this._message.getMessageId(), aex.getCode(), aex.getMessage(), aex.getResponseBody()));
			}
		}
	}
}
