package unnamed;

import java.util.TimerTask;

	/**
	 * Timer task that hands a runnable to the listener's dispatcher.
	 */
	final class PostTask extends TimerTask {
		
		private final ResponseListener owner;

		private Runnable task;
		
		public PostTask(ResponseListener owner, Runnable task){
			this.owner = owner;
			this.task = task; 
		}
			
		/**
		 * Runs on the timer thread and only hands the task on, so the task runs wherever the
		 * owner's dispatcher runs it.
		 */
		public final void run(){
			ResponseListener.getDispatcher(owner).dispatch(task);
		}
	}
