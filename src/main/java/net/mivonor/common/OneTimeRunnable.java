package net.mivonor.common;

/**
 * 1번 실행된 후에는, 로컬 변수( 파라미터의 참조 ) 를 null 로 해제 해 주는 Runnable.
 * @param <Params> Runnable 생성자에서 받은 파라미터 목록
 */
public abstract class OneTimeRunnable<Params> implements Runnable {
	protected Params[] mParams;

	public OneTimeRunnable(Params... params) {
		mParams = params;
	}

	public abstract void onRun(Params... params);

	@Override
	public void run() {
		onRun(mParams);
		// Drop the parameter references after the first run so they can be collected. Running
		// again passes null to onRun.
		mParams = null;
	}
}
