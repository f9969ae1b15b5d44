-- Calls each function of the plugin and prints every field of each event that it sends.
local googleSignIn = require "plugin.googleSignIn"

local clientId = "1234-example.apps.googleusercontent.com"
local scopes = { "https://www.googleapis.com/auth/drive.appdata", "https://www.googleapis.com/auth/games" }

local function printer( call )
	return function( event )
		print( call .. ":" )
		for key, value in pairs( event ) do
			if type( value ) == "table" then
				value = table.concat( value, " " )
			end
			print( "", key, value )
		end
	end
end

googleSignIn.init()
-- Before any sign-in, a silent one fails.
googleSignIn.silentSignIn( clientId, nil, scopes, printer( "silentSignIn" ) )
googleSignIn.signIn( clientId, nil, scopes, function( event )
	printer( "signIn" )( event )
	googleSignIn.signOut( printer( "signOut" ) )
end )
