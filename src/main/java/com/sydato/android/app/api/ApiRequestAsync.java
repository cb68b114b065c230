/*
 * Runs the request from getRequest() on an AsyncTask background thread and reports on the main
 * thread. onStart() is called first. Then onCancel() runs when there is no request or no response;
 * otherwise onSuccess() receives the result, or onError() receives the error. Each execute() call
 * starts a new task, so one instance can be run more than once.
 */
package com.sydato.android.app.api;

import android.os.AsyncTask;

public abstract class ApiRequestAsync<T> {

    public void execute(Api api) {
        Task task = new Task(api);
        task.execute();
    }

    protected abstract ApiRequest<T> getRequest();

    protected abstract void onStart();

    protected abstract void onSuccess(T response);

    protected abstract void onError(ErrorResponse error);

    protected abstract void onCancel();

    private class Task extends AsyncTask<Void, Void, ApiResponse<T>> {

        private final Api api;

        private Task(Api api) {
            this.api = api;
        }

        @Override
        protected void onPreExecute() {
            onStart();
        }

        @Override
        protected ApiResponse<T> doInBackground(Void... params) {
            ApiRequest<T> req = getRequest();
            return null == req ? null : getRequest().execute(api);
        }

        @Override
        protected void onPostExecute(ApiResponse<T> response) {
            // A null response here means getRequest() returned null, or the request itself
            // returned null, and it is reported as a cancel rather than an error.
            if (null == response) {
                onCancel();
            } else if (response.successful()) {
                onSuccess(response.getResponse());
            } else {
                onError(response.getError());
            }
        }
    }
}
