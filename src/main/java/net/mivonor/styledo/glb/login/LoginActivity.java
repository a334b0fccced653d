/*
 * Lets a user sign in through one of seven social login SDKs and passes the provider's user id and
 * access token to a configured component action. A component execute string reaches onExecute,
 * which calls the matching provider method. Each provider method checks that the app is installed
 * and the network is up, shows the loading view, and starts that SDK's flow. Results come back
 * either through onActivityResult (Weibo, QQ, Facebook, Kakao) or through SDK listeners. Every
 * provider except WeChat finishes in login(authType, openId, accessToken), which stores the data
 * under "registContents" and runs the action saved from the "login" property in onCreate; the
 * WeChat path only starts WXEntryActivity. onDestroy closes the Kakao session, logs out of Naver
 * and cancels a pending Naver profile task.
 */
package net.mivonor.styledo.glb.login;

import GalteMex.SH_Dialog;
import GalteMex.Slog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.line.android.sdk.LineSdkContext;
import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

import net.mivonor.components.CLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.NetworkUtil;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.styledo.glb.message.Message;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.styledo.glb.sns.KakaoHelper;
import net.mivonor.styledo.glb.wxapi.WXEntryActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Set in onCreate only when a main component exists, and cleared in onDestroy, so code outside
	 * the class can reach the live instance.
	 */
	public static LoginActivity loginActivity;
	private LoadingView loadingView;
	/**
	 * Set by qqLogin just before the Tencent instance is created from it.
	 */
	public static String mAppid;

	// login
	private static final String EXECUTE_LOGIN = "login";

	/**
	 * Execute strings compared in onExecute; these are public and not final, so any code can
	 * reassign them.
	 */
	public static String QQ_LOGIN = "qq_login";
	public static String WEIBO_LOGIN = "weibo_login";
	public static String WECHAT_LOGIN = "wechat_login";
	public static String FACEBOOK_LOGIN = "facebook_login";
	public static String LINE_LOGIN = "line_login";
	public static String NAVER_LOGIN = "naver_login";
	public static String KAKAO_LOGIN = "kakao_login";

	/**
	 * Execute string that hides the loading view if it is showing.
	 */
	private static final String EXECUTE_LOADINGVIEW_HIDDEN = "loadingview_hidden";

	// login obj
	private Object execute_login;

	// sns login
	private Tencent mQQLogin;
	private SsoHandler mWeiboLogin;
	private CallbackManager mFacebookLoginListener;
	private OAuthLogin mNaverLogin;
	/**
	 * Kept in a field so onDestroy can cancel an unfinished profile request.
	 */
	private AsyncTask<String, Integer, HashMap> mNaverProfileTask;
	private KakaoAdapter mKakaoLogin;
	/**
	 * Built once and reused; while non-null it also makes onActivityResult forward results to the
	 * Kakao session and onDestroy detach it.
	 */
	private ISessionCallback mKakaoLoginListener;

	// listener
	private AuthListener mWeiboLoginListener;
	private BaseUiListener mQQLoginListener;
	private OAuthLoginHandler mNaverLoginListener;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );

		// Without a main component, loadingView stays null and loginActivity is not set;
		// showLoadingView and hideLoadingView check for null for this reason.
		if( getMainComponent() != null ) {
			loginActivity = this;
			CLayout root_layout = (CLayout) getMainComponent();

			loadingView = new LoadingView( this );
			root_layout.addView( loadingView.getLoadingView() );

			// The stored action is run later by login(HashMap) once a provider returns an id and a
			// token.
			if( getMainComponentProperties().containsKey( EXECUTE_LOGIN ) )
				execute_login = getMainComponentProperties().get( EXECUTE_LOGIN );
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Forwards the result to every provider whose handler has been created in this activity's
		// lifetime, so one result can reach several SDKs.
		if( mWeiboLogin != null ) {
			mWeiboLogin.authorizeCallBack( requestCode, resultCode, data );
		}
		if( mQQLoginListener != null ) {
			Tencent.handleResultData( data, mQQLoginListener );
		}
		if( mFacebookLoginListener != null ) {
			mFacebookLoginListener.onActivityResult( requestCode, resultCode, data );

			// The Facebook profile is fetched here on RESULT_OK, because the callback registered
			// in facebookLogin only logs.
			if( resultCode == Activity.RESULT_OK ) {
				facebookGetProfile();
			}
		}

		if( mKakaoLoginListener != null ) {
			Session kakaoSession = Session.getCurrentSession();

			if( kakaoSession != null ) {
				kakaoSession.handleActivityResult( requestCode, resultCode, data );
			}
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void finish() {
		super.finish();
		try {
			// Wrapped in a try because loadingView is null when onCreate found no main component.
			loadingView.hidden();
		} catch( Exception e ) {
			e.printStackTrace();
		}
		// Plays the reverse of the slide used when the screen opened.
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginActivity = null;
		// Catches Throwable so errors during SDK teardown never propagate out of onDestroy.
		try {
			if( mKakaoLoginListener != null ) {
				final Session kakaoSession = Session.getCurrentSession();

				if( kakaoSession != null ) {
					// Removes the listener before closing, so closing the session does not call
					// back into this finishing activity.
					kakaoSession.removeCallback( mKakaoLoginListener );
					kakaoSession.close();
				}
			}

			if( mNaverLogin != null ) {
				mNaverLogin.logout( this );

				if( mNaverProfileTask != null ) {
					// Cancels with interrupt only when the task has not finished; cancel(true)
					// stops onPostExecute from running.
					if( mNaverProfileTask.getStatus() != AsyncTask.Status.FINISHED )
						mNaverProfileTask.cancel( true );
				}
			}

		} catch( Throwable e ) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the spinner whenever the screen comes back to the foreground, for example after an
		// external login screen closes. login() shows it again if a provider then reports success.
		hideLoadingView();
	}

	public void showLoadingView() {
		if( loadingView != null ) {
			loadingView.show();
		}
	}

	public void hideLoadingView() {
		if( loadingView != null ) {
			loadingView.hidden();
		}
	}

	@Override
	public boolean onExecute( ComponentView componentView, Object execute, Object contents ) {

		// Non-string execute values skip routing. Every call, matched or not, is still passed to
		// the superclass, and that result is returned.
		if( execute instanceof String ) {
			String strExecute = (String) execute;

			if( QQ_LOGIN.equals( strExecute ) ) {
				qqLogin();
			} else if( WEIBO_LOGIN.equals( strExecute ) ) {
				weiboLogin();
			} else if( WECHAT_LOGIN.equals( strExecute ) ) {
				wechatLogin();
			} else if( FACEBOOK_LOGIN.equals( strExecute ) ) {
				facebookLogin();
			} else if( LINE_LOGIN.equals( strExecute ) ) {
				lineLogin();
			} else if( NAVER_LOGIN.equals( strExecute ) ) {
				naverLogin();
			} else if( KAKAO_LOGIN.equals( strExecute ) ) {
				kakaoLogin();
			} else if( EXECUTE_LOADINGVIEW_HIDDEN.equals( strExecute ) ) {
				if( loadingView.isShow() ) {
					loadingView.hidden();
				}
			}
		}

		return super.onExecute( componentView, execute, contents );
	}

	// ------------------------------
	// kakao
	// ------------------------------
	protected void kakaoLogin() {

		// Install check shared by every provider method: it blocks only when the provider app is
		// missing and the market id equals the Play Store id (case-insensitive). Under any other
		// market id, the flow goes ahead without the app.
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_KAKAO ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();
			try {
				// Builds the Kakao adapter and initialises the SDK on the first call only.
				kakaoInit();

				// Once the session opens, the listener asks for the profile; if opening fails it
				// logs the message and hides the spinner.
				if( mKakaoLoginListener == null ) {
					mKakaoLoginListener = new ISessionCallback() {
						@Override
						public void onSessionOpened() {
							kakaoGetProfile();
						}

						@Override
						public void onSessionOpenFailed( KakaoException exception ) {
							if( exception != null ) {
								try {
									LogUtil.e( TAG, "[kakao login] failed to login. message: " + exception.getMessage() );
								} catch( Throwable e ) {
									e.printStackTrace();
								}
							}
							hideLoadingView();
						}
					};
				}

				final Session session = Session.getCurrentSession();
				// Registers the listener on the current session before KakaoHelper.login starts
				// the flow, so the open or fail event is not missed.
				session.addCallback( mKakaoLoginListener );

				KakaoHelper.login( this );
			} catch( Throwable e ) {
				e.printStackTrace();
			}
		}
	}

	protected void kakaoGetProfile() {
		// Runs after the Kakao session opens. Every failure, closed-session or not-signed-up
		// outcome hides the spinner; only onSuccess goes on to login.
		UserManagement.requestMe( new MeResponseCallback() {

			@Override
			public void onFailure( ErrorResult errorResult ) {
				LogUtil.e( TAG, "[kakao profile] failed to get user info. message: " + errorResult );
				hideLoadingView();
			}

			@Override
			public void onSessionClosed( ErrorResult errorResult ) {
				LogUtil.e( TAG, "[kakao profile] session is closed. message: " + errorResult );
				hideLoadingView();
			}

			@Override
			public void onSuccess( UserProfile userProfile ) {
				try {
					// The numeric Kakao user id becomes the open id as text (12345 gives "12345"),
					// and the token is read from the current session rather than from the profile.
					String open_id = String.valueOf( userProfile.getId() );
					String access_token = Session.getCurrentSession().getAccessToken();

					login( LoginAuthType.KAKAO, open_id, access_token );

				} catch( Throwable e ) {
					hideLoadingView();
					e.printStackTrace();
				}
			}

			@Override
			public void onNotSignedUp() {
				LogUtil.e( TAG, "[kakao profile] not singed up" );
				hideLoadingView();
			}
		} );
	}

	/**
	 * 이 메소드는 KakaoAdapter를 구현하여 SDK를 초기화합니다.
	 */
	protected void kakaoInit() {
		// Only the first call builds the adapter and calls KakaoSDK.init. If init throws,
		// mKakaoLogin stays set, so later calls do not try again.
		if( mKakaoLogin == null ) {
			mKakaoLogin = new KakaoAdapter() {
				@Override
				public IApplicationConfig getApplicationConfig() {
					return new IApplicationConfig() {
						@Override
						public Activity getTopActivity() {
							// The top activity comes from ComponentManager, so the SDK works with
							// whichever activity is current, not necessarily this one.
							return ComponentManager.getInstance().getCurrentActivity();
						}

						@Override
						public Context getApplicationContext() {
							return LoginActivity.this.getApplicationContext();
						}
					};
				}

				@Override
				public ISessionConfig getSessionConfig() {
					// Fixed session settings: all Kakao login types, no webview timer, non-secure
					// mode, individual approval, and saved form data.
					return new ISessionConfig() {
						@Override
						public AuthType[] getAuthTypes() {
							return new AuthType[] { AuthType.KAKAO_LOGIN_ALL };
						}

						@Override
						public boolean isUsingWebviewTimer() {
							return false;
						}

						@Override
						public boolean isSecureMode() {
							return false;
						}

						@Override
						public ApprovalType getApprovalType() {
							return ApprovalType.INDIVIDUAL;
						}

						@Override
						public boolean isSaveFormData() {
							return true;
						}
					};
				}
			};

			try {
				KakaoSDK.init( mKakaoLogin );
			} catch( Throwable e ) {
				LogUtil.e( TAG, "[kakao init] failed to init. message: " + e.getMessage() );
				e.printStackTrace();
			}
		}
	}

	// ------------------------------
	// naver
	// ------------------------------
	protected void naverLogin() {
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_NAVER ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();
			try {
				// The OAuthLogin singleton is set up once, with the client id and secret from
				// string resources and the app name as its label.
				if( mNaverLogin == null ) {
					mNaverLogin = OAuthLogin.getInstance();
					final String appName = getString( R.string.app_name );
					mNaverLogin.init( this, getString( R.string.naver_client_id ), getString( R.string.naver_client_secret ), appName );
				}

				if( mNaverLoginListener == null ) {
					mNaverLoginListener = new OAuthLoginHandler() {
						@Override
						public void run( boolean success ) {
							if( success ) {
								// The token is read only after the SDK reports success, then
								// handed to the background task as its single parameter.
								final String access_token = mNaverLogin.getAccessToken( LoginActivity.this );

								// Runs the profile request off the main thread. doInBackground
								// stores the token in a field so onPostExecute can pass it to
								// login.
								mNaverProfileTask = new AsyncTask<String, Integer, HashMap>() {
									String accessToken;

									@Override
									protected HashMap doInBackground( String... params ) {
										HashMap result = null;
										try {
											accessToken = params[0];
											String header = accessToken;
											String url = "https://openapi.naver.com/v1/nid/me";

											// The raw access token is sent as the header argument.
											// Any failure in the request or in parsing leaves the
											// result null.
											String response = mNaverLogin.requestApi( LoginActivity.this, header, url );
											result = DataUtil.parseJSON( response );
										} catch( Throwable e ) {
											LogUtil.i( TAG, "[naver profile] error: " + e.getMessage() );
											e.printStackTrace();
										}
										return result;
									}

									@Override
									protected void onPostExecute( HashMap result ) {
										// A null result shows a failure toast. A non-null result
										// without an id hides the spinner silently; the id comes
										// from the nested "response" map, e.g.
										// {"response":{"id":"abc"}} gives "abc".
										if( result != null ) {
											try {
												LogUtil.i( TAG, "[naver profile] result code: " + result.get( "resultcode" ) + " message: " + result.get( "message" ) );
												final String open_id = DataUtil.getString( DataUtil.getHashMap( result, "response" ), "id" );

												if( TextUtils.isEmpty( open_id ) ) {
													hideLoadingView();
												} else {
													login( LoginAuthType.NAVER, open_id, accessToken );
												}

											} catch( Throwable e ) {
												e.printStackTrace();
											}
										} else {
											hideLoadingView();
											Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ), Toast.LENGTH_SHORT ).show();
										}
									}
								};

								// Executes the task on the first run and again on each later
								// successful login, replacing the field's previous task.
								mNaverProfileTask.execute( new String[] { access_token } );
							} else {
								// On failure the SDK's last error code and description are logged,
								// and the spinner is hidden.
								LogUtil.e( TAG, "[naver login] error: " + mNaverLogin.getLastErrorCode( LoginActivity.this ) + " desc: " + mNaverLogin.getLastErrorDesc( LoginActivity.this ) );
								hideLoadingView();
							}
						}
					};
				}

				// Both the instance and the handler persist, so repeat calls reuse them.
				mNaverLogin.startOauthLoginActivity( this, mNaverLoginListener );
			} catch( Throwable e ) {
				LogUtil.e( TAG, "[naver init] failed to init. message: " + e.getMessage() );
				e.printStackTrace();
			}
		}

	}

	// ------------------------------
	// line
	// ------------------------------
	protected void lineLogin() {
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_LINE ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();

			try {
				// The LINE SDK is initialised with the application context on every call, before
				// its auth manager is fetched.
				LineSdkContextManager.initialize( this.getApplicationContext() );

				LineSdkContext sdkContext = LineSdkContextManager.getSdkContext();
				LineAuthManager AuthManager = sdkContext.getAuthManager();

				final Locale locale = lineLocale();

				LineLoginFuture loginFuture = AuthManager.login( this, locale );
				loginFuture.addFutureListener( new LineLoginFutureListener() {
					@Override
					public void loginComplete( LineLoginFuture future ) {
						// SUCCESS passes the token's mid and accessToken to login; CANCELED hides
						// the spinner; any other outcome checks the future's cause.
						switch( future.getProgress() ) {
							// When LINE SDK Login is succeeded,
							// the progress is 'Future.Progress.SUCCESS'
							case SUCCESS:
								Slog.e( "SUCCESS" );

								try {
									final String open_id = future.getAccessToken().mid;
									final String access_token = future.getAccessToken().accessToken;
									login( LoginAuthType.LINE, open_id, access_token );
								} catch( Throwable e ) {
									e.printStackTrace();
								}

								break;
							case CANCELED:
								hideLoadingView();
								Slog.e( "CANCELED" );
								break;
							default:
								Throwable cause = future.getCause();
								// The toast appears and the spinner hides only when a cause
								// exists. The LINE error switch above it only logs; it does not
								// change what the user sees.
								if( cause != null && cause instanceof Throwable ) {
									if( cause instanceof LineSdkLoginException ) {
										LineSdkLoginException loginException = (LineSdkLoginException) cause;
										LineSdkLoginError error = loginException.error;
										switch( error ) {
											case FAILED_START_LOGIN_ACTIVITY:
												Slog.e( "Failed launching LINE application or WebLoginActivity (Activity may be null)" );
												break;
											case FAILED_A2A_LOGIN:
												Slog.e( "Failed LINE login" );
												break;
											case FAILED_WEB_LOGIN:
												Slog.e( "Failed Web login" );
												break;
											case UNKNOWN:
												Slog.e( "Un expected error occurred" );
												break;
										}
									}

									final String errMessage = cause.getMessage();
									// Posted with runOnUiThread so the toast and the view change
									// happen on the main thread.
									runOnUiThread( new Runnable() {
										@Override
										public void run() {
											Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ) + "\n" + errMessage, Toast.LENGTH_SHORT ).show();
											hideLoadingView();
										}
									} );
								}
								break;
						}
					}
				} );
			} catch( Throwable e ) {
				// Errors thrown while starting the LINE flow show the failure text plus the
				// exception message.
				Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ) + "\n" + e.getMessage(),
					Toast.LENGTH_SHORT ).show();
				hideLoadingView();
			}
		}
	}

	/**
	 * Reads "line_locale" as a language and country joined by an underscore, so "ko_KR" gives
	 * Locale("ko", "KR"). Without the property, it uses Locale("en", ""). A value with no
	 * underscore has no second element to read.
	 */
	protected Locale lineLocale() {
		Locale locale;

		if( getMainComponentProperties().containsKey( "line_locale" ) ) {
			String[] localeStr = String.valueOf( getMainComponentProperties().get( "line_locale" ) ).split( "_" );
			locale = new Locale( localeStr[0], localeStr[1] );
		} else {
			locale = new Locale( "en", "" );
		}

		return locale;
	}

	// ------------------------------
	// facebook
	// ------------------------------
	protected void facebookLogin() {
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_FACEBOOK ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();

			// A new CallbackManager is created and registered on each attempt. Its presence is
			// what makes onActivityResult forward results to Facebook.
			mFacebookLoginListener = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback( mFacebookLoginListener, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess( LoginResult loginResult ) {
					Slog.e( "loginResult received" );
				}

				@Override
				public void onCancel() {
					Slog.e( "onCancel" );
				}

				@Override
				public void onError( FacebookException exception ) {
					Slog.e( "onError = " + exception.toString() );
				}
			} );

			// Asks for public_profile and user_friends; the outcome arrives through
			// onActivityResult.
			LoginManager.getInstance().logInWithReadPermissions( this, Arrays.asList( "public_profile", "user_friends" ) );
		}
	}

	protected void facebookGetProfile() {
		// Calls the Graph "me" endpoint for the current token, asking for id, name and link. Only
		// the id and the current token's string are passed to login.
		GraphRequest request = GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted( JSONObject object, GraphResponse response ) {
				Slog.e( "response = " + response.getJSONObject() );

				// A response without a JSON body ends here, and the spinner stays visible.
				if( response.getJSONObject() != null ) {
					try {
						final String open_id = response.getJSONObject().getString( "id" );
						final String access_token = AccessToken.getCurrentAccessToken().getToken();

						login( LoginAuthType.FACEBOOK, open_id, access_token );

					} catch( Throwable e ) {
						e.printStackTrace();
					}
				}
			}
		} );

		Bundle parameters = new Bundle();
		parameters.putString( "fields", "id,name,link" );
		request.setParameters( parameters );
		request.executeAsync();
	}

	// ------------------------------
	// wechat
	// ------------------------------
	protected void wechatLogin() {

		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_WECHAT ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();
			// A second check through the WeChat SDK itself. When it passes, control moves to
			// WXEntryActivity, and this class does not call login on this path.
			IWXAPI api = WXAPIFactory.createWXAPI( this, AppConstants.WE_CHAT_APP_ID );

			if( api.isWXAppInstalled() ) {
				Intent intent = new Intent( this, WXEntryActivity.class );
				startActivity( intent );
			} else {
				loadingView.hidden();
				SH_Dialog.SimpleDialog( this, Message.WECHAT_UNINSTALLED );
			}
		}
	}

	// ------------------------------
	// weibo
	// ------------------------------
	protected void weiboLogin() {
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_WEIBO ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();
			// The SsoHandler and listener are created once, so onActivityResult keeps forwarding
			// to the same handler.
			if( mWeiboLogin == null ) {
				AuthInfo authInfo = new AuthInfo( this, AppConstants.WEIBO_ID, AppConstants.WEIBO_REDIRECT_URL, null );
				mWeiboLogin = new SsoHandler( this, authInfo );
			}

			if( mWeiboLoginListener == null ) {
				mWeiboLoginListener = new AuthListener();
			}

			mWeiboLogin.authorize( mWeiboLoginListener );
		}
	}

	// ------------------------------
	// qq
	// ------------------------------
	protected void qqLogin() {
		if( !DeviceUtil.isPackageInstalled( this, AppConstants.PACKAGE_QQ ) &&
			AppConstants.MID_PLAYSTORE.equalsIgnoreCase( ComponentManager.getInstance().getMID( this ) ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.sns_retry_after_install ), Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {
			showLoadingView();
			mAppid = AppConstants.QQ_ID;
			// A fresh Tencent instance is created on each attempt. Any valid earlier session is
			// logged out first so the user goes through login again.
			mQQLogin = Tencent.createInstance( mAppid, this );

			if( mQQLogin.isSessionValid() ) {
				mQQLogin.logout( this );
			}

			if( mQQLoginListener == null ) {
				// Overrides the no-op doComplete. A missing "openid" or "access_token" key throws,
				// which is caught, hides the spinner and shows the failure toast.
				mQQLoginListener = new BaseUiListener() {
					@Override
					protected void doComplete( JSONObject values ) {
						Slog.e( "value received" );
						try {
							String open_id = values.getString( "openid" );
							String access_token = values.getString( "access_token" );

							login( LoginAuthType.QQ, open_id, access_token );

						} catch( Throwable e ) {
							hideLoadingView();
							Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ), Toast.LENGTH_LONG )
									.show();
							e.printStackTrace();
						}
					}
				};
			}

			try {
				// The scope argument is null; the result comes through mQQLoginListener via
				// onActivityResult.
				mQQLogin.login( this, null, mQQLoginListener );
			} catch( Throwable e ) {
				hideLoadingView();
				Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ), Toast.LENGTH_LONG ).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs the provider result into three entries; auth_type is the enum's lowercase name, e.g.
	 * LoginAuthType.QQ gives "qq".
	 */
	public void login( LoginAuthType authType, final String openId, final String accessToken ) {
		HashMap contents = new HashMap();
		contents.put( "auth_type", authType.name );
		contents.put( "open_id", openId );
		contents.put( "access_token", accessToken );
		login( contents );
	}

	public void login( HashMap registContents ) {
		// Checks the network again, since the provider flow may have taken a while.
		if( !NetworkUtil.isConnected( this ) ) {
			Toast.makeText( this, ComponentManager.getInstance().getServiceLocalizedText( this, R.string.api_err_not_connected ),
				Toast.LENGTH_SHORT ).show();
			hideLoadingView();
		} else {

			// Shown via runOnUiThread because provider callbacks may arrive on other threads.
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if( loadingView != null && !loadingView.isShow() ) {
						loadingView.show();
					}
				}
			} );

			((HashMap) getMainComponentContents()).put( "registContents", registContents );
			// Stored in the shared main component contents, so each call replaces the previous
			// "registContents" before the configured login action runs.
			ComponentManager.getInstance().execute( this, getMainComponent(), execute_login, getMainComponentContents() );
		}
	}

	/**
	 * Turns a QQ response into a JSONObject before calling doComplete. JSON is passed as is; a Map
	 * is copied entry by entry, with each key turned into a string. Any other type is only logged,
	 * and the spinner stays visible.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete( Object response ) {
			if( response instanceof JSONObject ) {
				doComplete( (JSONObject) response );
			} else if( response instanceof Map ) {
				JSONObject joResponse = new JSONObject();
				Map mapResponse = (Map) response;
				for( Iterator i = mapResponse.keySet().iterator(); i.hasNext(); ) {
					Object key = i.next();
					try {
						// An entry that JSONObject rejects is skipped, and the rest are still
						// copied.
						joResponse.put( key.toString(), mapResponse.get( key ) );
					} catch( Throwable e ) {
						e.printStackTrace();
					}
				}
				doComplete( joResponse );
			} else {
				LogUtil.e( TAG, "The instance of QQ response is mismatch. response: " + response );
			}
		}

		protected void doComplete( JSONObject values ) {
		}

		@Override
		public void onError( UiError e ) {
			hideLoadingView();
			// The toast is skipped once the activity is finishing, but the spinner is always
			// hidden.
			if( !isFinishing() ) {

				Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ), Toast.LENGTH_LONG )
					.show();
			}
		}

		@Override
		public void onCancel() {
			hideLoadingView();
		}
	}

	/**
	 * Weibo results: parses the bundle into a token. Only when the token parses and its session is
	 * valid are the bundle's "uid" and "access_token" passed to login; otherwise the spinner is
	 * hidden.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete( Bundle values ) {
			try {
				Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken( values );

				if( oauth2AccessToken != null && oauth2AccessToken.isSessionValid() ) {
					String open_id = values.getString( "uid" );
					String auth_token = values.getString( "access_token" );

					login( LoginAuthType.WEIBO, open_id, auth_token );

				} else {
					hideLoadingView();
				}
			} catch( Throwable e ) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWeiboException( WeiboException e ) {
			hideLoadingView();
			if( !isFinishing() ) {
				Toast.makeText( LoginActivity.this, ComponentManager.getInstance().getServiceLocalizedText( LoginActivity.this, R.string.sns_failed_to_login ), Toast.LENGTH_LONG )
					.show();
			}
		}

		@Override
		public void onCancel() {
			hideLoadingView();
		}

	}

	/**
	 * Providers accepted by login; each constant carries the lowercase value sent as "auth_type".
	 */
	public static enum LoginAuthType {

		QQ( "qq" ),
		WECHAT( "wechat" ),
		WEIBO( "weibo" ),
		FACEBOOK( "facebook" ),
		LINE( "line" ),
		KAKAO( "kakao" ),
		NAVER( "naver" );

		private final String name;

		LoginAuthType( String authName ) {
			name = authName;
		}
	}
}
