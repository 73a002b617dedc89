/*
 * Callbacks for success data, failure error and a final finish notice.
 */
package unnamed;

import android.os.Bundle;

public interface RequestListener {
	public void onSuccess(Bundle data);

	public void onFailure(ErrorInfo error);
	
	public void onFinish();
}
