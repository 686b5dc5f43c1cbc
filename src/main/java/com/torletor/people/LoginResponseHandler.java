package com.torletor.people;

/**
 * Posts an update to the login screen's handler when a response arrives
 */
final class LoginResponseHandler extends FacebookErrorHandler {
  private Login login;

  LoginResponseHandler(Login login) {
    this.login = login;
  }

  @Override
  public final void onComplete(final String response) {
    // The update is posted to the login handler, so the runnable runs on that handler's thread and
    // not on the thread that delivered the response.
    login.handler.post(new DelayedUpdateRunnable(this));
  }
}
