// Stand-in for the Corona app that hosts the plug-in, and for its user: run under Robolectric, it puts
// the device's Google account into AccountManager, runs a Lua script in a CoronaActivity's runtime,
// answers each sign-in screen that the script opens and last destroys the activity. Started by
// mvn -q test -Dtest=ExampleHost -Dscript=example/main.lua -Ddevice=example/device.properties
package plugin.googleSignIn;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

@RunWith( RobolectricTestRunner.class )
public class ExampleHost
{
	@Test
	public void run() throws IOException
	{
		Properties device = new Properties();
		// Reads the properties file named by -Ddevice, which defaults to
		// example/device.properties; a missing file throws and fails the run.
		try ( Reader reader = new FileReader( System.getProperty( "device", "example/device.properties" ) ) )
		{
			device.load( reader );
		}
		// The accounts must be in AccountManager before the script runs, because sign-in looks
		// them up when the script asks for it.
		addAccount( device );
		// setup() runs onCreate, which makes the runtime that run then uses.
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity( CoronaActivity.class ).setup();
		run( controller.get(), Files.readString( Paths.get( System.getProperty( "script", "example/main.lua" ) ) ) );
		answerSignInScreens( controller.get() );
		// Destroying the activity tells each registered CoronaRuntimeListener that the runtime is
		// exiting.
		controller.destroy();
	}

	// The account that `account` names, with each `oauth2:` key as an auth token and the others as user data.
	static void addAccount( Properties device )
	{
		// With no account key, nothing from the file is stored.
		if ( device.getProperty( "account" ) == null )
		{
			return;
		}
		AccountManager manager = AccountManager.get( RuntimeEnvironment.getApplication() );
		Account account = new Account( device.getProperty( "account" ), "com.google" );
		manager.addAccountExplicitly( account, null, null );
		// The account key is stored as user data too. A key written oauth2\:profile in the file,
		// with the colon escaped for Properties, becomes the auth token type oauth2:profile.
		for ( String key : device.stringPropertyNames() )
		{
			if ( key.startsWith( "oauth2:" ) )
			{
				manager.setAuthToken( account, key, device.getProperty( key ) );
			}
			else
			{
				manager.setUserData( account, key, device.getProperty( key ) );
			}
		}
	}

	static void run( CoronaActivity activity, String script )
	{
		LuaState L = activity.getRuntime().getLuaState();
		// load pushes the compiled chunk, and call(0, 0) runs it with no arguments and drops its
		// results.
		L.load( script, "=script" );
		L.call( 0, 0 );
		// Runs the work posted to the main looper, such as CoronaRuntimeTaskDispatcher tasks, so
		// their events reach Lua before run returns.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	// As the user: hands each sign-in screen's intent back as its result.
	static void answerSignInScreens( CoronaActivity activity )
	{
		ShadowActivity.IntentForResult screen;
		// Answering one screen may start another, which the loop then answers too; it stops once
		// no screen is waiting.
		while ( ( screen = shadowOf( activity ).getNextStartedActivityForResult() ) != null )
		{
			// Answers with RESULT_OK and the screen's own intent as data.
			shadowOf( activity ).callOnActivityResult( screen.requestCode, Activity.RESULT_OK, screen.intent );
			shadowOf( Looper.getMainLooper() ).idle();
		}
	}
}
