package com.ibm.team.filesystem.cli.client.internal.subcommands;

import com.ibm.team.filesystem.cli.client.internal.Messages;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.osgi.util.NLS;

/**
 * A progress monitor that reports the files as they are written: each of them when verbose, else
 * their count when the work is done.
 */
public class DownloadProgressWriter extends ProgressMonitorWrapper {

	private final boolean verbose;
	private final boolean quiet;
	/**
	 * The first done() releases every join, now and later.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private int files;

	public DownloadProgressWriter(IProgressMonitor monitor, boolean verbose, boolean quiet) {
		super(monitor);
		this.verbose = verbose;
		this.quiet = quiet;
	}

	@Override
	public void subTask(String name) {
		super.subTask(name);
		// Counts every subtask as one file, whether or not it is printed.
		files++;
		if (verbose) {
			System.out.println(NLS.bind(Messages.DownloadProgressWriter_FILE, name));
		}
	}

	@Override
	public void done() {
		super.done();
		if (!quiet) {
			System.out.println(NLS.bind(Messages.DownloadProgressWriter_DONE, Integer.valueOf(files)));
		}
		done.countDown();
	}

	/**
	 * Waits until the work is done.
	 */
	public void join() {
		try {
			// Blocks until done() is called; an interrupt ends the wait early and sets the
			// thread's interrupt flag again.
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
