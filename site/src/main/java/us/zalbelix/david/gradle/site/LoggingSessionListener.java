/*
 * Reports each Wagon session lifecycle event through SLF4J, so connection activity during site
 * publishing shows up in the build log. PublishSite attaches a new instance to every Wagon it
 * looks up. Each callback just forwards the event: session errors go out at error level, while all
 * other events and plain debug messages go out at debug level.
 */
package us.zalbelix.david.gradle.site;

import org.apache.maven.wagon.events.SessionEvent;
import org.apache.maven.wagon.events.SessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A SessionListener that logs events.
 */
class LoggingSessionListener implements SessionListener
{
    private final Logger logger = LoggerFactory.getLogger(LoggingSessionListener.class);

    @Override
    public void debug(final String message)
    {
        logger.debug(message);
    }

    @Override
    public void sessionConnectionRefused(final SessionEvent sessionEvent)
    {
        // The event is passed as a placeholder argument, so its string form is only built when
        // debug logging is enabled.
        logger.debug("Session connection refused: {}", sessionEvent);
    }

    @Override
    public void sessionDisconnected(final SessionEvent sessionEvent)
    {
        logger.debug("Session disconnected: {}", sessionEvent);
    }

    @Override
    public void sessionDisconnecting(final SessionEvent sessionEvent)
    {
        logger.debug("Session disconnecting: {}", sessionEvent);
    }

    @Override
    public void sessionError(final SessionEvent sessionEvent)
    {
        // Only session errors use error level, so they appear even when debug output is off.
        logger.error("Session error: {}", sessionEvent);
    }

    @Override
    public void sessionLoggedIn(final SessionEvent sessionEvent)
    {
        logger.debug("Session logged in: {}", sessionEvent);
    }

    @Override
    public void sessionLoggedOff(final SessionEvent sessionEvent)
    {
        logger.debug("Session logged off: {}", sessionEvent);
    }

    @Override
    public void sessionOpened(final SessionEvent sessionEvent)
    {
        logger.debug("Session opened: {}", sessionEvent);
    }

    @Override
    public void sessionOpening(final SessionEvent sessionEvent)
    {
        logger.debug("Session opening: {}", sessionEvent);
    }
}
