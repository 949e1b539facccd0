/*
 * Reports each Wagon file-transfer event through SLF4J and is attached by PublishSite to every
 * Wagon it looks up. Errors are logged at error level; initiation, start, progress, completion and
 * plain debug messages at debug level.
 */
package us.zalbelix.david.gradle.site;

import org.apache.maven.wagon.events.TransferEvent;
import org.apache.maven.wagon.events.TransferListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TransferListener that logs events.
 */
class LoggingTransferListener implements TransferListener
{
    private final Logger logger = LoggerFactory.getLogger(LoggingTransferListener.class);

    @Override
    public void transferInitiated(final TransferEvent transferEvent)
    {
        logger.debug("Transfer initiated: {}", transferEvent);
    }

    @Override
    public void transferStarted(final TransferEvent transferEvent)
    {
        logger.debug("Transfer started: {}", transferEvent);
    }

    @Override
    public void transferProgress(final TransferEvent transferEvent, final byte[] buffer, final int length)
    {
        // Called for each chunk moved, so it can log many lines per file; the chunk bytes and
        // length are ignored and only the event is logged.
        logger.debug("Transfer progress: {}", transferEvent);
    }

    @Override
    public void transferCompleted(final TransferEvent transferEvent)
    {
        logger.debug("Transfer completed: {}", transferEvent);
    }

    @Override
    public void transferError(final TransferEvent transferEvent)
    {
        logger.error("Transfer error: {}", transferEvent);
    }

    @Override
    public void debug(final String message)
    {
        logger.debug(message);
    }
}
