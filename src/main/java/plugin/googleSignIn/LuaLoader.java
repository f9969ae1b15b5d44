package plugin.googleSignIn;

import android.accounts.Account;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;

/**
 * Class implementing the Lua function that is called via:
 * <p/>
 * local myLibrary = require "plugin.googleSignIn"
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	// This corresponds to the event name, e.g. [Lua] event.name
	private static final String EVENT_NAME = "googleSignIn";

	private int fListener;
	private GoogleApiClient mGoogleApiClient;

	private static int signLis;
	private static LuaState signInL;
	private static CoronaRuntimeTaskDispatcher signInDispatch;
	private static CoronaRuntimeTaskDispatcher signOutDispatch;
	private static CoronaRuntimeTaskDispatcher signQuietDispatch;
	public static int RC_SIGN_IN;

	/**
	 * Creates a new Lua interface to this plugin.
	 * <p>
	 * Note that a new LuaLoader instance will not be created for every CoronaActivity instance.
	 * That is, only one instance of this class will be created for the lifetime of the application process.
	 * This gives a plugin the option to do operations in the background while the CoronaActivity is destroyed.
	 */
	@SuppressWarnings("unused")
	public LuaLoader()
	{
		// The plugin starts with no listener reference. onExiting releases fListener.
		fListener = CoronaLua.REFNIL;

		// Set up this plugin to listen for Corona runtime events to be received by methods
		// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
		CoronaEnvironment.addRuntimeListener( this );
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * <p>
	 * Note that this method will be called everytime a new CoronaActivity has been launched.
	 * This means that you'll need to re-initialize this plugin here.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 *
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns the number of values that the require() function will return.
	 *         <p>
	 *         Expected to return 1, the library that the require() function is loading.
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public int invoke( LuaState L )
	{
		// Register this plugin into Lua with the following functions.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new init(),
				new signIn(),
				new silentSignIn(),
				new signOut(),
		};
		// The first argument to the loader is the module name given to require, and it also names
		// the registered library table.
		String libName = L.toString( 1 );
		L.register( libName, luaFunctions );

		// Returning 1 indicates that the Lua require() function will return the above Lua library.
		return 1;
	}

	private class init implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "init";
		}

		@Override
		public int invoke( LuaState L )
		{

			return 0;
		}
	}

	private class signIn implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "signIn";
		}

		@Override
		public int invoke( LuaState L )
		{
			int listener = CoronaLua.REFNIL;


			// Arguments are: 1 server client ID, 2 hosted domain, 3 table of scope strings, 4
			// listener. Any of them may be nil or of another type, and is then skipped.
			if ( CoronaLua.isListener( L, 4, EVENT_NAME ) )
			{
				listener = CoronaLua.newRef( L, 4 );
			}

			// The dispatcher, Lua state and listener reference are kept in statics because the
			// result arrives later in MyHandler, which is static and gets nothing from this call.
			// Each signIn replaces them, so only the latest call's listener receives a result.
			signInDispatch = new CoronaRuntimeTaskDispatcher(L);
			if ( signInL == L )
			{
				CoronaLua.deleteRef( L, signLis );
			}
			signInL = L;
			signLis = listener;

			final GoogleSignInOptions.Builder b = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			b.requestEmail();

			if ( L.isString(1) )
			{
				// The same client ID string is used for both the ID token request and the server
				// auth code request.
				String sID = L.toString( 1 );
				b.requestId();
				b.requestIdToken(sID);
				b.requestServerAuthCode(sID);
			}

			if ( L.isTable( 3 ) )
			{
				L.checkType(3, LuaType.TABLE);

				// Only the array part, from 1 to the table's length, is read. Each value is
				// converted with toString and popped, so the stack is balanced after the loop.
				for (int i=1; i<=L.length(3); i++){
					L.rawGet(3,i);
					b.requestScopes(new Scope(L.toString(-1)));
					L.pop(1);
				}
			}

			if ( L.isString(2) )
			{
				b.setHostedDomain(L.toString(2));
			}

			GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(CoronaEnvironment.getApplicationContext())
					.addOnConnectionFailedListener(new GooglePlus())
					.addApi(Auth.GOOGLE_SIGN_IN_API, b.build())
					;
			if ( mGoogleApiClient != null )
			{
				mGoogleApiClient.disconnect();
			}
			mGoogleApiClient = clientBuilder.build();
			mGoogleApiClient.connect();

			// A new request code is registered on every signIn. The activity result is routed to
			// MyHandler through that code.
			RC_SIGN_IN = CoronaEnvironment.getCoronaActivity().registerActivityResultHandler(new MyHandler());
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			CoronaEnvironment.getCoronaActivity().startActivityForResult(signInIntent, RC_SIGN_IN);


			return 0;
		}
	}

	private class silentSignIn implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "silentSignIn";
		}

		@Override
		public int invoke( final LuaState L )
		{
			int listener = CoronaLua.REFNIL;


			if ( CoronaLua.isListener( L, 4, EVENT_NAME ) )
			{
				listener = CoronaLua.newRef( L, 4 );
			}

			final GoogleSignInOptions.Builder b = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			b.requestEmail();

			if ( L.isString(1) )
			{
				String sID = L.toString( 1 );
				b.requestId();
				b.requestIdToken(sID);
				b.requestServerAuthCode(sID);
			}

			if ( L.isTable( 3 ) )
			{
				L.checkType(3, LuaType.TABLE);

				for (int i=1; i<=L.length(3); i++){
					L.rawGet(3,i);
					b.requestScopes(new Scope(L.toString(-1)));
					L.pop(1);
				}
			}

			if ( L.isString(2) )
			{
				b.setHostedDomain(L.toString(2));
			}

			GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(CoronaEnvironment.getApplicationContext())
					.addOnConnectionFailedListener(new GooglePlus())
					.addApi(Auth.GOOGLE_SIGN_IN_API, b.build())
					;
			if ( mGoogleApiClient != null )
			{
				mGoogleApiClient.disconnect();
			}
			mGoogleApiClient = clientBuilder.build();
			mGoogleApiClient.connect();

			boolean signedIn = false;
			try {
				// blockingConnect waits on the calling thread until the client connects or fails.
				// The whole silent sign-in therefore finishes inside this call, and the event is
				// dispatched directly on L rather than through a dispatcher.
				ConnectionResult r = mGoogleApiClient.blockingConnect();		
				new CoronaRuntimeTaskDispatcher(L);
				
				GoogleSignInResult g = null;

				if (r.isSuccess())
				{
					// await blocks until the silent sign-in result is ready. It runs only after a
					// successful connection; otherwise g stays null and the error branch reports
					// the connection result.
					g = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).await();
				}

				// An account with no email goes to the error branch, because the email also names
				// the Account used for the token lookup below.
				if (r.isSuccess() && g != null && g.getSignInAccount() != null && g.getSignInAccount().getEmail() != null)
				{
					signedIn = true;
					CoronaLua.newEvent( L, EVENT_NAME );

					L.pushBoolean(false);
					L.setField(-2, "isError");

					L.pushString(g.getSignInAccount().getEmail());
					L.setField(-2, "email");

					L.pushString(g.getSignInAccount().getId());
					L.setField(-2, "userId");

					L.pushString(g.getSignInAccount().getIdToken());
					L.setField(-2, "idToken");

					Account account = new Account(g.getSignInAccount().getEmail(), "com.google");
					// If getToken throws, the failure is only printed and accessToken is still
					// set, as an empty string.
					String token = "";
					try {
						token = GoogleAuthUtil.getToken(CoronaEnvironment.getApplicationContext(), account, "oauth2:profile");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GoogleAuthException e) {
						e.printStackTrace();
					}
					L.pushString(token);
					L.setField(-2, "accessToken");

					if (g.getSignInAccount().getPhotoUrl() != null) {
						L.pushString(g.getSignInAccount().getPhotoUrl().toString());
						L.setField(-2, "photoUrl");
					}

					if (g.getSignInAccount().getDisplayName() != null) {
						L.pushString(g.getSignInAccount().getDisplayName());
						L.setField(-2, "displayName");
					}

					if (g.getSignInAccount().getGivenName() != null) {
						L.pushString(g.getSignInAccount().getGivenName());
						L.setField(-2, "givenName");
					}

					if (g.getSignInAccount().getFamilyName() != null) {
						L.pushString(g.getSignInAccount().getFamilyName());
						L.setField(-2, "familyName");
					}

					if (g.getSignInAccount().getServerAuthCode() != null) {
						L.pushString(g.getSignInAccount().getServerAuthCode());
						L.setField(-2, "serverAuthCode");
					}

					// Granted scopes become a Lua array with keys starting at 1. i counts from
					// zero, so two scopes fill keys 1 and 2. t is taken right after newTable, so
					// rawSet keeps targeting the new table while strings are pushed above it.
					L.newTable(g.getSignInAccount().getGrantedScopes().size(), 0);
					int i=0;
					int t=L.getTop();
					for (Scope s : g.getSignInAccount().getGrantedScopes())
					{
						L.pushString(s.toString());
						L.rawSet(t, i+1);
						i++;
					}

					L.setField(-2, "scopes");

					try {
						CoronaLua.dispatchEvent( L, listener, 1 );
					}
					catch (Exception e) {
						e.printStackTrace();
					}


				}
				else {
					CoronaLua.newEvent( L, EVENT_NAME );
					L.pushBoolean(true);
					L.setField(-2, "isError");

					if (r.getErrorMessage() != null)
					{
						L.pushString(r.getErrorMessage());
						L.setField(-2, "error");
					} else {
						L.pushString("could not sign in");
						L.setField(-2, "error");
					}

					try {
						CoronaLua.dispatchEvent( L, listener, 1 );
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			finally {

				// Runs even when awaiting or building the event throws. The client made by this call
				// stays connected only after a silent sign-in, so that signOut can use it.
				if (!signedIn)
				{
					mGoogleApiClient.disconnect();			
				}
				CoronaLua.deleteRef( L, listener );
			}

			return 0;
		}
	}

	private class signOut implements NamedJavaFunction
	{
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 *
		 * @return Returns the name of the custom Lua function.
		 */
		@Override
		public String getName()
		{
			return "signOut";
		}

		@Override
		public int invoke( final LuaState L )
		{
			int listener = CoronaLua.REFNIL;


			// signOut takes its listener as the first argument, while the sign-in functions take
			// it fourth.
			if ( CoronaLua.isListener( L, 1, EVENT_NAME ) )
			{
				listener = CoronaLua.newRef( L, 1 );
			}

			signOutDispatch = new CoronaRuntimeTaskDispatcher(L);

			// Sign-out proceeds only on a client that is still connected. Otherwise the listener
			// receives the "could not connect" error before this call returns.
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				// Copied into a final local so the anonymous callback can capture it.
				final int myListener = listener;
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(final Status status) {
								if(status.isSuccess())
								{
									// The result is passed to the Corona runtime through
									// signOutDispatch, so the Lua event is built on the runtime's
									// thread rather than the callback's.
									signOutDispatch.send(new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, EVENT_NAME);
											L.pushBoolean(false);
											L.setField(-2, "isError");
								
											
											try {
												CoronaLua.dispatchEvent( L, myListener, 1 );
											}
											catch (Exception e) {
												e.printStackTrace();
											}
											CoronaLua.deleteRef( L, myListener );
								
								
										}
									});
								} else {
									signOutDispatch.send(new CoronaRuntimeTask() {
										@Override
										public void executeUsing(CoronaRuntime runtime) {
											LuaState L = runtime.getLuaState();
											CoronaLua.newEvent( L, EVENT_NAME);
											L.pushString(status.getStatusMessage());
											L.setField(-2, "error");
											L.pushBoolean(true);
											L.setField(-2, "isError");
								
											
											try {
												CoronaLua.dispatchEvent( L, myListener, 1 );
											}
											catch (Exception e) {
												e.printStackTrace();
											}
											CoronaLua.deleteRef( L, myListener );
								
								
										}
									});								}
							}
						}
				);
			} else {
				CoronaLua.newEvent( L, EVENT_NAME );
				L.pushString("could not connect");
				L.setField(-2, "error");
				L.pushBoolean(true);
				L.setField(-2, "isError");
				

				try {
					CoronaLua.dispatchEvent( L, listener, 1 );
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				CoronaLua.deleteRef( L, listener );

			}
			return 0;
		}
	}

	public class GooglePlus implements
			GoogleApiClient.OnConnectionFailedListener {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {


		}
	}

	// Turns the sign-in activity result into an event for the listener stored by signIn, sent
	// through signInDispatch. When data is null, no event is sent at all.
	public static class MyHandler implements CoronaActivity.OnActivityResultHandler {

		

		@Override
		public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, final Intent data) {
			activity.unregisterActivityResultHandler(this);
			if (data != null) {
				final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

				if (result != null && result.isSuccess()) {

					
					signInDispatch.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							LuaState L = runtime.getLuaState();
							CoronaLua.newEvent( L, EVENT_NAME);
							L.pushBoolean(false);
							L.setField(-2, "isError");
				

							// The email also becomes the account name for the OAuth token request.
							// getToken blocks until it returns or throws, and here it runs inside
							// the runtime task.
							Account account = new Account(result.getSignInAccount().getEmail(), "com.google");
							String token = "";
							try {
								token = GoogleAuthUtil.getToken(CoronaEnvironment.getApplicationContext(), account, "oauth2:profile");
							} catch (IOException e) {
								e.printStackTrace();
							} catch (GoogleAuthException e) {
								e.printStackTrace();
							}
							L.pushString(token);
							L.setField(-2, "accessToken");



							L.pushString(result.getSignInAccount().getEmail());
							L.setField(-2, "email");

							L.pushString(result.getSignInAccount().getId());
							L.setField(-2, "userId");

							L.pushString(result.getSignInAccount().getIdToken());
							L.setField(-2, "idToken");

							if (result.getSignInAccount().getPhotoUrl() != null) {
								L.pushString(result.getSignInAccount().getPhotoUrl().toString());
								L.setField(-2, "photoUrl");
							}

							if (result.getSignInAccount().getDisplayName() != null) {
								L.pushString(result.getSignInAccount().getDisplayName());
								L.setField(-2, "displayName");
							}

							if (result.getSignInAccount().getGivenName() != null) {
								L.pushString(result.getSignInAccount().getGivenName());
								L.setField(-2, "givenName");
							}

							if (result.getSignInAccount().getFamilyName() != null) {
								L.pushString(result.getSignInAccount().getFamilyName());
								L.setField(-2, "familyName");
							}

							if (result.getSignInAccount().getServerAuthCode() != null) {
								L.pushString(result.getSignInAccount().getServerAuthCode());
								L.setField(-2, "serverAuthCode");
							}

							L.newTable(result.getSignInAccount().getGrantedScopes().size(), 0);
							int i = 0;
							int t = L.getTop();
							for (Scope s : result.getSignInAccount().getGrantedScopes()) {
								L.pushString(s.toString());
								L.rawSet(t, i + 1);
								i++;
							}
							L.setField(-2, "scopes");


							try {
								CoronaLua.dispatchEvent( L, signLis, 1 );
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							
				
						}
					});
				} else if (result != null && result.getStatus() != null && result.getStatus().getStatusMessage() != null)
				{
					// Sign-in failed with a status message. The error field holds the status's
					// full string form, not just the message.
					signInDispatch.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							LuaState L = runtime.getLuaState();
							CoronaLua.newEvent( L, EVENT_NAME);
							L.pushBoolean(true);
							L.setField(-2, "isError");
				
							L.pushString(result.getStatus().toString());
							L.setField(-2, "error");
				
							try {
								CoronaLua.dispatchEvent( L, signLis, 1 );
							}
							catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				} else {
					// In every other case, error is the activity result code as text; for example,
					// a result code of 0 becomes "0".
					signInDispatch.send(new CoronaRuntimeTask() {
						@Override
						public void executeUsing(CoronaRuntime runtime) {
							LuaState L = runtime.getLuaState();
							CoronaLua.newEvent( L, EVENT_NAME);
							L.pushBoolean(true);
							L.setField(-2, "isError");
				
							L.pushString("" + resultCode);
							L.setField(-2, "error");
				
							try {
								CoronaLua.dispatchEvent( L, signLis, 1 );
							}
							catch (Exception e) {
								e.printStackTrace();
							}
				
				
						}
					});
				}
			}
		}
	}

	
	/**
	 * Called when this plugin is being unloaded. Normally occurs if the CoronaActivity was destroyed,
	 * the user exited the activity via the home/back buttons, or if his Corona app was terminated.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 *
	 * @param runtime Reference to the CoronaRuntime that this plugin will be unloaded from.
	 */
	@Override
	public void onExiting( CoronaRuntime runtime )
	{
		// Delete the Lua listener reference.
		CoronaLua.deleteRef( runtime.getLuaState(), fListener );
		fListener = CoronaLua.REFNIL;
	}

	@Override
	public void onLoaded( CoronaRuntime runtime )
	{
	}

	@Override
	public void onStarted( CoronaRuntime runtime )
	{
	}

	@Override
	public void onSuspended( CoronaRuntime runtime )
	{
	}

	@Override
	public void onResumed( CoronaRuntime runtime )
	{
	}
}
