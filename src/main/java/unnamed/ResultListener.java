package unnamed;

/**
 * Listener kept by {@link CallbackRegistry}.
 */
public interface ResultListener {

	/**
	 * Receives a result as a JSON string plus the request code it belongs to.
	 */
	void onResult(String json, int requestCode);
}
