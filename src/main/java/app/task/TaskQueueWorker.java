/*
 * Drains one of four task queues of a TaskManager on an AsyncTask background thread. mode picks
 * the queue: 0 for main tasks, 1 for custom, 2 for move, and anything else for snackbar. Each loop
 * runs the head task through TaskManager.executeTask, records it in completed, and removes the
 * first queued task with the same name. The first three queues also post TASK_COMPLETED_DO_AFTER.
 * When the work ends, onPostExecute logs, clears that queue's running flag on the manager and
 * calls the matching start method.
 */
package app.task;

import android.os.AsyncTask;

import app.epg.AppHelper;

import java.util.ArrayList;

public final class TaskQueueWorker extends AsyncTask<Void, Void, Void> {
	/**
	 * Grows for the whole run and is never cleared in this class.
	 */
	public final ArrayList<BackgroundTask> completed;
	public final TaskManager manager;
	public int mode;

	public TaskQueueWorker(final TaskManager taskManager, final int n) {
		this.completed = new ArrayList<BackgroundTask>();
		this.mode = n;
		this.manager = taskManager;
	}

	/**
	 * n2 plays no part. For example, n = 3 keeps mode 3, which selects the snackbar queue, while n
	 * = 7 gives mode 0.
	 */
	public TaskQueueWorker(final TaskManager taskManager, final int n, final int n2) {
		// Unknown modes fall back to the main task queue
		this(taskManager, (n == 1) ? 1 : ((n == 2) ? 2 : ((n == 3) ? 3 : 0)));
	}

	public final void runQueue() {
		final ArrayList<BackgroundTask> completed = this.completed;
		final int mode = this.mode;
		final TaskManager manager = this.manager;
		switch (mode) {
		case 0: {
			while (true) {
				try {
					// Only the main queue wraps access in try blocks. Any exception, including one
					// from executeTask, ends the drain quietly and lets onPostExecute run.
					if (manager.tasks.size() <= 0) {
						return;
					}
				}
				catch (Exception ex) {
					return;
				}
				try {
					final BackgroundTask backgroundTask = manager.tasks.get(0);
					TaskManager.executeTask(backgroundTask, manager.context, manager.activity, true, manager);
					completed.add(backgroundTask);
					// The scan starts at index 0, so if the queue is unchanged the head itself is
					// removed. If the queue changed during execution, the first entry with the
					// same name goes instead.
					for (int n = 0; n < manager.tasks.size(); ++n) {
						if (manager.tasks.get(n).name.equals(backgroundTask.name)) {
							manager.tasks.remove(n);
							break;
						}
					}
					// The event is sent through the activity when one is set, and through the
					// context otherwise.
					if (manager.activity != null) {
						AppHelper.getInstanceFor(manager.activity).runAsync(backgroundTask, "TASK_COMPLETED_DO_AFTER");
					}
					else {
						AppHelper.getInstanceFor(manager.context).runAsync(backgroundTask, "TASK_COMPLETED_DO_AFTER");
					}
				}
				catch (Exception ex2) {
					return;
				}
			}
		}
		case 1: {
			// Unlike mode 0, exceptions in this loop leave doInBackground uncaught.
			while (manager.customTasks.size() > 0) {
				final BackgroundTask backgroundTask2 = manager.customTasks.get(0);
				TaskManager.executeTask(backgroundTask2, manager.context, manager.activity, true, manager);
				completed.add(backgroundTask2);
				for (int i = 0; i < manager.customTasks.size(); ++i) {
					if (manager.customTasks.get(i).name.equals(backgroundTask2.name)) {
						manager.customTasks.remove(i);
						break;
					}
				}
				if (manager.activity != null) {
					AppHelper.getInstanceFor(manager.activity).runAsync(backgroundTask2, "TASK_COMPLETED_DO_AFTER");
				}
				else {
					AppHelper.getInstanceFor(manager.context).runAsync(backgroundTask2, "TASK_COMPLETED_DO_AFTER");
				}
			}
			break;
		}
		case 2: {
			while (manager.moveTasks.size() > 0) {
				final BackgroundTask backgroundTask3 = manager.moveTasks.get(0);
				TaskManager.executeTask(backgroundTask3, manager.context, manager.activity, true, manager);
				completed.add(backgroundTask3);
				for (int j = 0; j < manager.moveTasks.size(); ++j) {
					if (manager.moveTasks.get(j).name.equals(backgroundTask3.name)) {
						manager.moveTasks.remove(j);
						break;
					}
				}
				if (manager.activity != null) {
					AppHelper.getInstanceFor(manager.activity).runAsync(backgroundTask3, "TASK_COMPLETED_DO_AFTER");
				}
				else {
					AppHelper.getInstanceFor(manager.context).runAsync(backgroundTask3, "TASK_COMPLETED_DO_AFTER");
				}
			}
			break;
		}
		default: {
			while (manager.snackbarTasks.size() > 0) {
				// Wait until no other snackbar task is running
				while (TaskManager.started) {
					try {
						// Polls every half second, and an interrupt is ignored so the wait goes
						// on.
						Thread.sleep(500L);
					}
					catch (InterruptedException ex3) {}
				}
				// The flag is static and so shared by every worker. It is raised here and not
				// lowered anywhere in this class.
				TaskManager.started = true;
				final BackgroundTask backgroundTask4 = manager.snackbarTasks.get(0);
				TaskManager.executeTask(backgroundTask4, manager.context, manager.activity, true, manager);
				// Snackbar tasks post no completion event.
				completed.add(backgroundTask4);
				int k = 0;
				while (k < manager.snackbarTasks.size()) {
					if (manager.snackbarTasks.get(k).name.equals(backgroundTask4.name)) {
						manager.snackbarTasks.remove(k);
						break;
					}
					++k;
				}
			}
			break;
		}
		}
	}

	/**
	 * Every mode ends in stopProcessing, so the switch does not change the outcome.
	 */
	public final void stopCurrent() {
		switch (this.mode) {
		case 0: {
			this.stopProcessing();
			return;
		}
		case 1: {
			this.stopProcessing();
			return;
		}
		case 2: {
			this.stopProcessing();
			return;
		}
		default: {
			this.stopProcessing();
			return;
		}
		}
	}

	/**
	 * Each branch logs, clears the running flag for its queue, then calls the manager's start
	 * method for that same queue.
	 */
	public final void stopProcessing() {
		switch (this.mode) {
		case 0: {
			AppHelper.log("Taskmanager: Stopped processing tasks", false, false, false);
			this.manager.tasksRunning = false;
			this.manager.startTasks();
			return;
		}
		case 1: {
			AppHelper.log("Taskmanager: Stopped processing background custom tasks", false, false, false);
			this.manager.customTasksRunning = false;
			this.manager.startCustomTasks();
			return;
		}
		case 2: {
			AppHelper.log("Taskmanager: Stopped processing background move tasks", false, false, false);
			this.manager.moveTasksRunning = false;
			this.manager.startMoveTasks();
			return;
		}
		default: {
			AppHelper.log("Taskmanager: Stopped processing snackbar tasks", false, false, false);
			this.manager.snackbarTasksRunning = false;
			this.manager.startSnackbarTasks();
			return;
		}
		}
	}

	@Override
	public final Void doInBackground(final Void... array) {
		// Every mode calls runQueue, which chooses the queue itself.
		switch (this.mode) {
		default: {
			this.runQueue();
			return null;
		}
		case 0: {
			this.runQueue();
			return null;
		}
		case 1: {
			this.runQueue();
			return null;
		}
		case 2: {
			this.runQueue();
			return null;
		}
		case 3: {
			this.runQueue();
			return null;
		}
		}
	}

	@Override
	public final void onPostExecute(final Void void1) {
		this.stopCurrent();
	}

	@Override
	public final void onPreExecute() {
	}
}
