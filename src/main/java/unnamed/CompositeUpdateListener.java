/*
 * Joins the download start, progress and finish callbacks with error reporting in one listener
 * type.
 */
package unnamed;

public interface CompositeUpdateListener extends DownloadListener2, UpdateErrorListener {
}
