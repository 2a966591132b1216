/*
 * Observable, Parcelable snapshot of relay status: state, start time, two command counters, the
 * last error and the type and state of each side's protocol. Mutators change fields under the
 * object's lock and then notify observers outside it, passing the model itself. The two protocol
 * setters do not notify; their callers do. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.gartaria.android.device.relay;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.gartaria.android.device.api.protocol.ComProtocol;
import com.gartaria.android.device.api.protocol.ProtocolInfo;
import com.gartaria.android.device.device.impl.ui.UIUtil;

import java.util.Date;
import java.util.Observable;

public class RelayServiceInfoModel extends Observable implements Parcelable {
	@NonNull
	public State state;
	/**
	 * Set to the current time on each change to RUNNING and cleared by any other state.
	 */
	public Date startTime;
	public int commandReceivedByRelayCount;
	public int commandSentToTargetCount;

	public ProtocolInfo sourceInfo = new ProtocolInfo();
	public ProtocolInfo targetInfo = new ProtocolInfo();


	private RelayServiceException lastError;

	public enum State {
		STARTING,
		RUNNING,
		STOPPED,
		STOPPING,
	}


	public RelayServiceInfoModel() {
		commandSentToTargetCount = 0;
		commandReceivedByRelayCount = 0;
		state = State.STOPPED;
	}


	/**
	 * True only for the transitional STARTING and STOPPING states.
	 */
	public Boolean isLoadingState() {
		return state == State.STARTING || state == State.STOPPING;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	protected RelayServiceInfoModel(Parcel in) {
		this();
		// The string must be an enum constant name, as written by writeToParcel.
		this.state = State.valueOf(in.readString());
		long tmpStartTime = in.readLong();
		// 0 marks a missing start time, because writeToParcel writes 0 for null.
		if (tmpStartTime > 0)
			this.startTime = new Date(tmpStartTime);
		this.commandSentToTargetCount = in.readInt();
		this.commandReceivedByRelayCount = in.readInt();

		lastError = in.readParcelable(RelayServiceException.class.getClassLoader());
		this.sourceInfo = in.readParcelable(ProtocolInfo.class.getClassLoader());
		this.targetInfo = in.readParcelable(ProtocolInfo.class.getClassLoader());
	}

	public int getCommandReceivedByRelayCount() {
		return this.commandReceivedByRelayCount;
	}

	public int getCommandSentToTargetCount() {
		return this.commandSentToTargetCount;
	}

	/**
	 * Even a repeated change to RUNNING resets startTime to the current time.
	 */
	public RelayServiceInfoModel setState(State newState) {
		synchronized (this) {
			state = newState;
			if (state == State.RUNNING) {
				startTime = new Date();
			} else {
				startTime = null;
			}
		}
		this.notifyObservers();
		return this;
	}

	public RelayServiceInfoModel incrementCommandReceivedByRelayCount() {
		synchronized (this) {
			commandReceivedByRelayCount++;
		}
		this.notifyObservers();
		return this;
	}

	public RelayServiceInfoModel incrementCommandSentToTargetCount() {
		synchronized (this) {
			commandSentToTargetCount++;
		}
		this.notifyObservers();
		return this;
	}

	/**
	 * setChanged() is required because Observable.notifyObservers does nothing unless the changed
	 * flag is set.
	 */
	public void notifyObservers() {
		setChanged();
		super.notifyObservers(this);
	}

	public void setTargetProtocol(@NonNull ComProtocol targetProtocol) {
		synchronized (this) {
			targetInfo.type = targetProtocol.getType();
			targetInfo.state = targetProtocol.getConnectionStatus();
		}
		// notify changes should be done by an other method
	}

	/**
	 * Unlike setTargetProtocol, this also records a description built by UIUtil.
	 */
	public void setSourceProtocol(@NonNull ComProtocol sourceProtocol) {
		synchronized (this) {
			sourceInfo.type = sourceProtocol.getType();
			sourceInfo.state = sourceProtocol.getConnectionStatus();
			sourceInfo.description = UIUtil.protocolToDescription(sourceProtocol);
		}
		// notify changes should be done by an other method
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.state.toString());
		dest.writeLong(this.startTime != null ? this.startTime.getTime() : 0);
		dest.writeInt(this.commandSentToTargetCount);
		dest.writeInt(this.commandReceivedByRelayCount);
		dest.writeParcelable(lastError, flags);
		dest.writeParcelable(sourceInfo, flags);
		dest.writeParcelable(targetInfo, flags);
	}

	public String toString() {
		return "RelayInfoModel{" +
				"state=" + state +
				", startTime=" + startTime +
				", commandReceivedByRelayCount=" + commandReceivedByRelayCount +
				", commandSentToTargetCount=" + commandSentToTargetCount +
				", error=" + lastError +
				'}';
	}

	/**
	 * Notifies observers, whereas clearError() does not.
	 */
	public void setLastError(RelayServiceException error) {
		this.lastError = error;
		this.notifyObservers();
	}

	public RelayServiceException getLastError() {
		return lastError;
	}

	public void clearError() {
		this.lastError = null;
	}

	@NonNull
	public static RelayServiceInfoModel createInitialState() {
		RelayServiceInfoModel model = new RelayServiceInfoModel();
		model.state = State.STOPPED;
		return model;
	}

	public static final Parcelable.Creator<RelayServiceInfoModel> CREATOR = new Parcelable.Creator<RelayServiceInfoModel>() {
		@Override
		public RelayServiceInfoModel createFromParcel(Parcel source) {
			return new RelayServiceInfoModel(source);
		}

		@Override
		public RelayServiceInfoModel[] newArray(int size) {
			return new RelayServiceInfoModel[size];
		}
	};
}
