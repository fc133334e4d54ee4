package data;

import app.model2.Bouquet;
import app.model2.ServiceReference;

/**
 * Receives what the user picks in a selection dialog: a service, a bouquet or a directory path.
 */
public interface EventLogger2 {
    void log(String path);

    void logService(ServiceReference service);

    void logBouquet(Bouquet bouquet);
}
