/*
 * Loads a browse list as a background task. When caching is on, execute returns the list cached
 * under makeKey; otherwise it downloads JSON from getUrl and reads the "data" array into
 * BrowseItems, plus an optional "filters" array. The lifecycle hooks post BrowseRequestStarted
 * before the work, then BrowseRequestCompleted or BrowseRequestFailed after it, and store any
 * result in StoreCache under the same key. Subclasses supply the URL, the key and a Serializable
 * Descriptor that can build the request again.
 */
package com.sydato.android.app.main.browse;

import android.content.Context;

import com.sydato.android.app.api.ApiUtils;
import com.sydato.android.cache.StoreCache;
import com.sydato.android.json.JsonReader;
import com.sydato.android.task.Task;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

public abstract class BrowseRequest extends Task<BrowseList> {
	private final Context context;
	private boolean useCache = true;

	protected BrowseRequest(Context context) {
		// Caching starts off, so a new request downloads unless setUseCache(true) is called before
		// it runs.
		setUseCache(false);
		this.context = context;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		if (obj != null) {
			if (obj == this) {
				isEqual = true;
			} else if (obj instanceof BrowseRequest) {
				final BrowseRequest request = (BrowseRequest) obj;
				// Two requests are equal when their cache keys match, whatever their subclass.
				isEqual = request.makeKey().equals(makeKey());
			}
		}

		return isEqual;
	}

    @Override
    protected void onPreExecute() {
        new BrowseRequestStarted(this).post();
    }

    public abstract Descriptor getDescriptor();

	protected abstract String getUrl();
	protected abstract String makeKey();

	@Override
	protected BrowseList execute() throws Cancelled {
        // A cache miss also falls through to the download, so a null from StoreCache never becomes
        // the result on its own.
        final BrowseList cached = useCache ? StoreCache.getCached(makeKey()) : null;
        return cached == null ? downloadStore() : cached;
	}

    @Override
    protected void onPostExecute() {
        if (hasResult()) {
            // The result is stored under the key whether it came from the cache or from the
            // network.
            StoreCache.cache(makeKey(), getResult());
            new BrowseRequestCompleted(this, getResult()).post();
        } else {
            new BrowseRequestFailed(this).post();
        }
    }

	protected Context getContext() {
		return context;
	}

	private BrowseList downloadStore() throws Cancelled {
        final BrowseList result;

        try {
            final InputStream inputStream = getInputStream();
            try {
                result = readStoreItems(inputStream);
            } finally {
                // Closing in finally releases the stream even when parsing throws an IOException
                // or the task is cancelled.
                inputStream.close();
            }
        } catch (IOException error) {
            // Any IOException from connecting, reading or parsing ends the download with a null
            // result instead of an exception.
            return null;
        }

        return result;
	}

	private InputStream getInputStream() throws IOException {
        final URLConnection connection = openConnection();
        ApiUtils.setHeaders(connection, context);
        return connection.getInputStream();
	}

	private URLConnection openConnection() throws IOException {
        return new URL(getUrl()).openConnection();
	}

	private BrowseList readStoreItems(InputStream inputStream)
			throws IOException, Cancelled {
        final JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        reader.beginObject();

        BrowseList storeItems = readStoreItems(reader);

        // "filters" is only looked for directly after "data"; if it appears anywhere else, the
        // loop below skips it.
        if (reader.hasNext() && "filters".equals(reader.nextName())) {
            readFilters(storeItems, reader);
        }

        // Skip any remaining fields
        while(reader.hasNext()) {
            reader.skipValue();
        }

        reader.endObject();

        return storeItems;
	}

	private void readFilters(BrowseList storeItems, JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            storeItems.addFilter(reader.nextString());
        }
        reader.endArray();
	}

	private BrowseList readStoreItems(JsonReader reader) throws IOException, Cancelled {
        final BrowseList storeItems = new BrowseList();

        // Skip fields until the "data" array
        while (!reader.nextName().equals("data")) {
            reader.skipValue();
        }

        reader.beginArray();
        while (reader.hasNext()) {
            // Checked before each item, so a cancelled task stops partway through a long array by
            // throwing Cancelled.
            ensureNotCancelled();
            BrowseItem browseItem = BrowseItem.readBrowseItem(reader);
            storeItems.add(browseItem);
        }
        reader.endArray();

        return storeItems;
	}

    public static interface Descriptor extends Serializable {
        public BrowseRequest makeRequest();
    }
}
