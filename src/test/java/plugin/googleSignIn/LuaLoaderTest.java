/*
 * Tests the plug-in through Lua: each test puts accounts on the device with
 * ExampleHost.addAccount, calls signIn, silentSignIn or signOut with the PRELUDE's listener,
 * answers or cancels the sign-in screens, and then compares all the recorded events, one per line.
 * setUp must run first, because it makes the activity and defines the listener and events globals.
 */
package plugin.googleSignIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

// Runs Lua in a CoronaActivity's runtime, which loads the plugin with require as the example host does.
@RunWith( RobolectricTestRunner.class )
public class LuaLoaderTest
{
	// The listener keeps each event as one line of its sorted fields; arrays are joined by spaces.
	private static final String PRELUDE = "plugin = require 'plugin.googleSignIn'\n"
			+ "events = {}\n"
			+ "function listener( event )\n"
			+ "	local fields = {}\n"
			+ "	for key, value in pairs( event ) do\n"
			+ "		fields[#fields + 1] = key .. '=' .. ( type( value ) == 'table' and table.concat( value, ' ' ) or tostring( value ) )\n"
			+ "	end\n"
			+ "	table.sort( fields )\n"
			+ "	events[#events + 1] = table.concat( fields, ', ' )\n"
			+ "end\n";

	/**
	 * These are the fields of a successful event for ada when only an account key was given; they
	 * sit between accessToken and scopes in the expected lines.
	 */
	private static final String ADA = "email=ada@example.com, isError=false, name=googleSignIn";

	private CoronaActivity fActivity;

	@Before
	public void setUp()
	{
		fActivity = Robolectric.buildActivity( CoronaActivity.class ).setup().get();
		run( PRELUDE );
	}

	/**
	 * The text is read as a properties file, so each newline starts a new key and an escaped colon
	 * stays part of the key.
	 */
	private static void addAccount( String device ) throws IOException
	{
		Properties properties = new Properties();
		properties.load( new StringReader( device ) );
		ExampleHost.addAccount( properties );
	}

	private void run( String script )
	{
		ExampleHost.run( fActivity, script );
	}

	private void answer( Intent data )
	{
		// Backs out of the next screen that was started for a result and hands back data with
		// RESULT_CANCELED. If no screen is waiting, this throws a NullPointerException.
		shadowOf( fActivity ).receiveResult( shadowOf( fActivity ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, data );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private String events()
	{
		LuaState L = fActivity.getRuntime().getLuaState();
		L.load( "return table.concat( events, '\\n' )", "=events" );
		L.call( 0, 1 );
		return L.toString( -1 );
	}

	@Test
	public void signInSendsTheAccountInTheHostedDomain() throws IOException
	{
		addAccount( "account=ada@example.com\nid=1\noauth2\\:profile=token-1" );
		// There are two accounts, and ada's comes first. The hosted domain corp.com must pick bob,
		// so the expected event has token-2 and userId=2 rather than ada's values.
		addAccount( "account=bob@corp.com\nid=2\nidToken=id-2\nserverAuthCode=code-2\ndisplayName=Bob Builder\n"
				+ "givenName=Bob\nfamilyName=Builder\nphotoUrl=https://corp.com/bob.png\noauth2\\:profile=token-2" );
		run( "plugin.signIn( 'client', 'corp.com', { 'scope-a', 'scope-b' }, listener )" );
		ExampleHost.answerSignInScreens( fActivity );
		assertEquals( "accessToken=token-2, displayName=Bob Builder, email=bob@corp.com, familyName=Builder, givenName=Bob, "
				+ "idToken=id-2, isError=false, name=googleSignIn, photoUrl=https://corp.com/bob.png, "
				+ "scopes=profile email openid scope-a scope-b, serverAuthCode=code-2, userId=2", events() );
	}

	@Test
	public void signInReportsEachFailure() throws IOException
	{
		// Four sign-ins run here. The first has no account, so the screen's intent carries a
		// failing status. The next two hand back an empty intent and then null as cancelled. The
		// last one succeeds. Only three events are expected for these four calls.
		run( "plugin.signIn( nil, nil, nil, listener )" );
		ExampleHost.answerSignInScreens( fActivity );
		run( "plugin.signIn( nil, nil, nil, listener )" );
		answer( new Intent() );
		run( "plugin.signIn( nil, nil, nil, listener )" );
		answer( null );
		addAccount( "account=ada@example.com" );
		run( "plugin.signIn( nil, nil, nil, listener )" );
		ExampleHost.answerSignInScreens( fActivity );
		assertEquals( "error=Status{statusCode=4, statusMessage=no Google account on this device}, isError=true, name=googleSignIn\n"
				+ "error=0, isError=true, name=googleSignIn\n"
				+ "accessToken=, " + ADA + ", scopes=profile email", events() );
	}

	@Test
	public void silentSignInNeedsAnEarlierSignIn() throws IOException
	{
		addAccount( "account=ada@example.com" );
		// There was no earlier sign-in, so this silent sign-in fails with "could not sign in".
		run( "plugin.silentSignIn( nil, nil, nil, listener )" );
		run( "plugin.signIn( nil, nil, nil, listener )" );
		ExampleHost.answerSignInScreens( fActivity );
		// After the sign-in, silent sign-in succeeds, and its scopes end with the extra scope-a.
		run( "plugin.silentSignIn( nil, nil, { 'scope-a' }, listener )" );
		assertEquals( "error=could not sign in, isError=true, name=googleSignIn\n"
				+ "accessToken=, " + ADA + ", scopes=profile email\n"
				+ "accessToken=, " + ADA + ", scopes=profile email scope-a", events() );
	}

	@Test
	public void signOutNeedsAConnectedClient() throws IOException
	{
		addAccount( "account=ada@example.com" );
		// Before any sign-in, signing out fails with "could not connect".
		run( "plugin.signOut( listener )" );
		run( "plugin.signIn( nil, nil, nil, listener )" );
		ExampleHost.answerSignInScreens( fActivity );
		run( "plugin.silentSignIn( nil, nil, nil, listener ) plugin.signOut( listener )" );
		// This sign-in's screen is never answered, so it adds no event; its signOut gives the
		// second isError=false line.
		run( "plugin.signIn( nil, nil, nil, listener ) plugin.signOut( listener )" );
		// After that sign-out, silent sign-in fails, and the signOut that follows fails to
		// connect; these are the last two lines.
		run( "plugin.silentSignIn( nil, nil, nil, listener ) plugin.signOut( listener )" );
		assertEquals( "error=could not connect, isError=true, name=googleSignIn\n"
				+ "accessToken=, " + ADA + ", scopes=profile email\n"
				+ "accessToken=, " + ADA + ", scopes=profile email\n"
				+ "isError=false, name=googleSignIn\n"
				+ "isError=false, name=googleSignIn\n"
				+ "error=could not sign in, isError=true, name=googleSignIn\n"
				+ "error=could not connect, isError=true, name=googleSignIn", events() );
	}
}
