/*
 * Packs many small callback implementations into one class, where each instance holds one target
 * object and an integer kind. Each interface method casts target, and sometimes its argument, to
 * the types it expects; methods with several behaviours switch on kind, and any kind not matched
 * falls to the default branch. Instances keep no state beyond these two final fields, so the same
 * instance can be invoked repeatedly. A caller must pair a kind with a target of the matching
 * type, because a mismatch fails with ClassCastException at the first cast.
 */
package app.dispatch;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import editor.InputContext;

import media.PlayerListener;
import media.UserRating;
import media.TrackSet;

import session.SessionKey;
import session.SessionTask;
import session.ControllerInfo;
import session.SessionConstants;
import session.ControllerKey;
import session.SessionUtil;
import session.MediaControllerCore;
import session.SessionStub;
import session.SessionState;
import session.KeyTask;
import session.PlayerHolder;
import session.ControllerTask;
import session.ControllerTaskSupport;
import session.PositionSnapshot;
import session.CommandRequest;
import session.ResultCode;
import session.PlayerTask;
import session.SessionToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

import components.ComponentContext;

import collect.SortOrder;
import collect.ImmutableSequence;

import viewcontent.ViewSupport;

// One class standing in for many small callbacks; kind picks the behaviour of each method.
public final class ActionDispatcher implements viewcompat.ViewCommand, util.ListenerEvent, util.Consumer, codec.ScoreProvider, selection.TrackInfoFactory, extractor.IndexMapper, ControllerTask, KeyTask, SessionTask, PlayerTask, sync.CriticalSection, persistence.CursorFunction, viewcompat.CommitContentListener, tasks.ContinuationStep, tasks.CompletionListener, inject.ComponentFactory {
  /**
   * Target of the action or its payload, depending on the method; each branch casts it to the one
   * type it needs.
   */
  public final Object target;
  /**
   * Selects the branch in methods that switch; methods without a switch ignore it.
   */
  public final int kind;
  public ActionDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  } @Override public void onComplete(tasks.TaskHandle task) {
  // The task argument is not read; kinds 6 and 7 hand target to other helpers, and every other
  // kind cancels target as a ScheduledFuture.
  switch(this.kind) {
  case  6: { com.google.firebase.messaging.b0_2.b((Intent) target); break; }
  case  7: { final var obj = ((com.google.firebase.messaging.e0_2) target); final int kol = com.google.firebase.messaging.c0_2.d; obj.b.c(null); break;}
  // Passing false lets an execution that has already started run to completion instead of
  // interrupting it.
  default: { final var obj = ((ScheduledFuture<?>) target); obj.cancel(false); break; }
  }
}
  /**
   * Groups cursor rows into the target map, keyed by the long in column 0, with columns 1 and 2
   * forming the entry; rows (5,a,x), (5,b,y), (7,a,z) give 5 -> {a=x, b=y} and 7 -> {a=z}. The map
   * is filled in place and null is returned.
   */
  @Override public Object apply(Object obj) {
    var m = (Map<Long, Set<persistence.MetadataEntry>>) target;
    var resultSet = (Cursor) obj;
    while (resultSet.moveToNext()) {
      long conId = resultSet.getLong(0);
      Set<persistence.MetadataEntry> flags = m.get(conId);
      // The set is created on the first row seen for a key, so keys without rows never appear in
      // the map.
      if (flags == null) {
        flags = new HashSet<>();
        m.put(conId, flags);
      }
      flags.add(new persistence.MetadataEntry(resultSet.getString(1), resultSet.getString(2)));
    }
    return null;
  }
  @Override
  public boolean perform(View drawerView) {
    final var __this = (DrawerLayout) target;
    final int[] kol = DrawerLayout.N;
    // Nothing happens and false is returned when m rejects the view or h reports 2; only otherwise
    // is b called and true returned.
    if (!DrawerLayout.m(drawerView) || __this.h(drawerView) == 2) {
        return false;
    }
    __this.b(drawerView, true);
    return true;
  }
  @Override public ImmutableSequence createTrackInfos(final int i, TrackSet trackGroup, int[] array_i) {
    final var __this = (selection.SelectorParameters) target;
    final SortOrder kol = selection.DefaultSelector.ORDER;
    final var list_0 = collect.ListFactory.builder();
    // Builds one TrackInfo per track, pairing track j with array_i[j], so array_i needs at least
    // trackGroup.size entries; an empty group yields an empty sequence.
    for (int j = 0; j < trackGroup.size; j++) { list_0.add(new selection.TrackInfo(i, trackGroup, j, __this, array_i[j]));             } return list_0.build();
  }
  @Override public future.ResultFuture handle(final PlayerHolder session2, ControllerInfo controller, int i) {
    final int kol = SessionConstants.SESSION_MARKER;
    switch (this.kind) {
      // Resolves the controller first so that the callback sees the resolved controller info, and
      // refuses a null future from the callback.
      case  20: {
        final var rating = ((UserRating) target);
        final ControllerKey key = session2.key;
        final ControllerInfo resolved = session2.resolveController(controller);
        final future.ResultFuture result = session2.callback.onSetRating(key, resolved, rating);
        check.Checks.checkNonNull(result, "Callback.onSetRating must return non-null future");
        return result;
      }
      // Only valid when session2 is a SessionStub; the request is forwarded unchanged.
      case  22: return ((SessionStub) session2).handleCommand(controller, (CommandRequest) target);
      default: {
        var obj = ((PlayerTask) target);
        // A released session gets a completed future without the task running and without any
        // result being sent.
        if (session2.isReleased()) {
          return future.ImmediateFuture.COMPLETED;
        }
        obj.execute(controller, session2.state);
        // Reports result code 0 for sequence number i after the task has run against the session
        // state.
        SessionConstants.sendResult(controller, i, new ResultCode(0));
        return future.ImmediateFuture.COMPLETED;
      }
    }
  }
  @Override public void runOn(final MediaControllerCore controllerImpl) {
    switch (this.kind) {
      case  16: { final var obj = ((session.ConnectionInfo) target); final int kol = ControllerTaskSupport.CONTROLLER_MARKER;
          final session.SessionBinder iBinder = controllerImpl.sessionBinder; final var iController = controllerImpl.host;
          // A second connection result finds the binder already set; the controller is released
          // rather than having its state overwritten.
          if (iBinder != null) {
              util.Logger.logMessage("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
              iController.release();
              break;
          }
          controllerImpl.sessionBinder = obj.binder;
          controllerImpl.sessionCommands = obj.sessionCommands;
          controllerImpl.playerCommands = obj.playerCommands;
          controllerImpl.sessionPlayerCommands = obj.sessionPlayerCommands;
          // Available commands are the intersection of both command sets, and the visible layout
          // is filtered by them, so this line must precede the filter below.
          controllerImpl.availableCommands = MediaControllerCore.intersect(controllerImpl.sessionPlayerCommands, controllerImpl.playerCommands);
          controllerImpl.layout = obj.layout;
          controllerImpl.visibleLayout = session.ButtonLayout.filter(controllerImpl.layout, controllerImpl.sessionCommands, controllerImpl.availableCommands);
          controllerImpl.playerInfo = obj.playerInfo;
          try {
              // All fields are assigned before linking and notifying, so onConnected sees the
              // complete state; if the remote side has already died, RemoteException releases the
              // controller and onConnected is never called.
              obj.binder.asBinder().linkToDeath(controllerImpl.deathRecipient, 0);
              // The token combines owner id and name from the local token with the version, binder
              // and extras from the connection result.
              controllerImpl.token = new SessionToken(controllerImpl.localToken.impl.getOwnerId(), obj.version, obj.interfaceVersion, controllerImpl.localToken.impl.getOwnerName(), obj.binder, obj.extras);
              iController.onConnected();
          } catch (RemoteException e) {
              iController.release();
          }
          break; }
      default: { final var obj2 = ((PositionSnapshot) target); final int kol = ControllerTaskSupport.CONTROLLER_MARKER;
          // Snapshots are dropped while not connected or while pending entries remain.
          if (!controllerImpl.isConnected() || !controllerImpl.pending.isEmpty()) {
              return;
          }
          // With a current time of 100, a snapshot at 150 that canReplace accepts replaces it,
          // while a snapshot at 90 is ignored.
          final var compat = controllerImpl.playerInfo.position;
              // only a newer position that may replace the current one is taken over
              if (compat.time < obj2.time && SessionUtil.canReplace(obj2, compat)) {
                  controllerImpl.playerInfo = controllerImpl.playerInfo.withPosition(obj2);
              }
              return;  }
    }
  }
  @Override public Object call() {
    switch (this.kind) {
  case  26: {
    final var _this = ((persistence.EventStore) ((persistence.EventCleaner) target));
    // Cutoff is wall-clock time minus the retention; with time 1,000,000 and retention 600,000 the
    // cutoff is 400,000, which is passed to the transaction action.
    final long time = ((clock.WallClock) _this.clock).getTime() - _this.config.retention;
    return ((Integer) _this.inTransaction(new session.ValueDispatcher(2, time, _this))).intValue(); }
       // Runs the store action of kind 0 inside one store transaction and returns null.
       case  27: { final var store = (persistence.EventStore) ((scheduling.Uploader) target).store; store.inTransaction(new persistence.StoreAction(store, 0)); return null; }
      case  28: {
    final var store = ((persistence.EventStore) ((persistence.MetricsSource) target));
    final int kol = stats.DropMetrics.METRICS_MARKER;
    final var kMap = new com.google.firebase.messaging.s_2(10);
    final var builder = new HashMap<Integer, Long>();

    SQLiteDatabase base = store.getDatabase();
    // The read runs in an explicit transaction that is marked successful only after the query
    // returns; endTransaction runs in finally on every path.
    base.beginTransaction();
    try {
        final var metrics = (stats.DropMetrics) persistence.EventStore.query(base.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        new String[0]),
                        new session.GroupDispatcher(store, builder, kMap, 10));
        base.setTransactionSuccessful(); return metrics;
    } finally {
        base.endTransaction();
    } }
      default: {
    final var obj = ((scheduling.WorkInitializer) target);
    final var store = (persistence.EventStore) obj.store;
    // Every destination returned by the query action is scheduled with the arguments 1 and false.
    for (transport.Destination destination : (Iterable<transport.Destination>) store.inTransaction(new query.QueryAction(2))) {
        ((scheduling.WorkScheduler) obj.scheduler).schedule(destination, 1, false);
    }
    return null; }
    }
  } @Override public long toIndex(final long timeUs) {
    var __this = (extractor.StreamInfo) target;
    // Maps a time in microseconds to an index as timeUs times rate divided by 1,000,000, clamped
    // to the range 0 to count minus 1; with rate 44100 and timeUs 500000 this gives 22050, which
    // is clamped to 19999 when count is 20000, and negative times give 0.
    return util.Numbers.constrain((timeUs * __this.rate) / 1000000L, 0L, __this.count - 1);
  } @Override public void accept(final Object value) {
    switch (this.kind) {
    // In this branch, value is the listener and target is the exception it receives.
    case  7: { final var obj = ((drm.DrmListener) value);
    final var ex = ((Exception) target);
obj.onSessionError(ex); break;  }
    case 12: { final var obj = ((events.EventCollector) target);
    final var event = ((events.RawEvent) value);
    final long timestampMicros = event.timeUs;
    final var body = platform.PlatformHelper.encode(event.content, event.attributes);
    final var entry = new events.EncodedEvent(timestampMicros, body);
      // Every encoded entry is stored, but it is output only when the cutoff equals
      // -9223372036854775807 or the event time is at or after the cutoff; with a cutoff of 1000,
      // an event at 999 is only stored, while an event at 1000 is also output.
      obj.entries.add(entry);
    final long k = obj.cutoff;
    if ( (k == -9223372036854775807L)
        || ((((events.RawEvent) value).timeUs >= k) == true)
        ) {
            obj.output(entry);
        } break;
    }
    case 13: ((collect.ListBuilder) target).add((events.RawEvent) value); return;
    case 15: { final var host = ((session.ControllerHost) target); ((session.ControllerEvent) value).fire(); return; }
    // Any other kind sets the target surface on the session state given as value.
    default: { final var surface = ((Surface) target); final int kol = SessionConstants.SESSION_MARKER; ((SessionState) value).setVideoSurface(surface); return; }
    }
  } @Override public int score(Object iBand) {
    final var tita = ((media.TrackFormat) target);
    codec.CodecDescriptor vee = ((codec.CodecDescriptor) iBand);
    final Pattern kol = codec.CodecLookup.PATTERN;
// The codec matches when its MIME type equals the format's sample MIME type or its alternative
// MIME type, and it also supports the format.
var matches = (((vee.mimeType.equals(tita.sampleMimeType)) || (vee.mimeType.equals(codec.CodecLookup.alternativeMimeType(tita)))) && vee.supports(tita, false));
    // Returns 1 for a match and 0 otherwise.
    return (((((matches != false)) ? (1) : (0)) & 1) != 0) ? (1) : (0);
  } @Override public void invoke(final Object obj) {
    switch (this.kind) {
    // Kind 3 sends the player's current metadata, kind 4 sends the metadata bundle in target, and
    // any other kind sends cues.
    case  3: ((PlayerListener) obj).onMediaMetadataChanged(((player.PlayerCore) target).current.metadata);
        break;
    case  4: ((PlayerListener) obj).onMetadata( ((media.MetadataBundle) target) );
        break;
    default: ((PlayerListener) obj).onCues ( ((text.CueSet) target) );
        break;
    }
  }
@Override @SuppressWarnings("unchecked")
  public Object createComponent(final ComponentContext param_) {
    switch (this.kind) {
    // Kinds 0 and 1 return the prebuilt instance held in target unchanged.
    case  0: return target;
    case  1: return target;
    // Resolves each dependency from the component context; the executor is looked up under the
    // qualified key held in target.
    default: var obj = ((inject.QualifiedKey) target); return new platform.PlatformController(((Context) ((ComponentContext) param_).get(Context.class)),
                                ((app.AppInstance) ((ComponentContext) param_).get(app.AppInstance.class)).getKey(),
                                ((ComponentContext) param_).setOf(platform.PlatformHelper.class),
                                ((ComponentContext) param_).providerOf(platforminfo.UserAgentSource.class),
                                ((Executor) ((ComponentContext) param_).getQualified(obj)));
    }
  }
  @Override public void execute(final ControllerInfo controller, SessionState state) {
    // The controller is not used; the session state goes straight to the target consumer.
    final int kol = SessionConstants.SESSION_MARKER;
    ((util.Consumer) target).accept(state);
  }
  @Override public Object then(tasks.TaskHandle task) throws IOException { try {
     final var record = (tasks.TaskRecord) task; final Object result;
     // Reads the task record under its lock: an incomplete task throws IllegalStateException, a
     // canceled task throws CancellationException, an IOException is rethrown as is, and any other
     // failure is wrapped.
     synchronized (record.lock) {
         if (!record.complete) throw new IllegalStateException("Task is not yet complete");
         if (record.canceled) throw new CancellationException("Task is already canceled.");
         if (IOException.class.isInstance(record.exception)) throw (Throwable) IOException.class.cast(record.exception); final var failure = record.exception; if (failure != null) throw new tasks.TaskExecutionException(failure); result = record.result; }
    final var bundle = (Bundle) result;
    // A missing bundle is reported as SERVICE_NOT_AVAILABLE.
    if (bundle == null) {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
    // Keys are checked in order, so registration_id wins over unregistered, and both win over
    // error.
    final var signature = (String) ((BaseBundle) bundle).getString("registration_id");
    if (signature != null)
        return signature;
    final var unregistered = (String) ((BaseBundle) bundle).getString("unregistered");
    if (unregistered != null)
        return unregistered;
    final var str = (String) ((BaseBundle) bundle).getString("error");
    // RST becomes INSTANCE_ID_RESET, any other error text is thrown as the message, and a bundle
    // without any of the keys is logged before SERVICE_NOT_AVAILABLE is thrown.
    if ("RST".equals(str)) {
        throw new IOException("INSTANCE_ID_RESET");
    }
    else if (str == null) {
        android.util.Log.w("FirebaseMessaging", "Unexpected response: " + ((BaseBundle) bundle), new Throwable()); } else {
            throw new IOException(str);
        } throw new IOException("SERVICE_NOT_AVAILABLE");
    } catch (Throwable thrown) {
      // The unchecked generic cast lets any Throwable, including the IOExceptions thrown above,
      // propagate unchanged without being wrapped.
      throw rethrow(thrown);
    }
  }
  @Override public void dispatch(final SessionKey key, int code) {
    // The code is ignored; only the key is notified.
    key.notifyChanged();
  }
  public boolean commitContent(InputContext inputConnection, int flags, Bundle bundle) {
    final var view = ((View) target);
    // On API 25 and above with flag bit 1 set, permission is requested first; if that fails, the
    // content is rejected by returning false.
    if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
        try {
            ((content.ContentInfo) inputConnection.info).requestPermission();
        }
        catch (Exception e) {
            Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
            return false;
        }
        Parcelable parcelable = (Parcelable)((content.ContentInfo) inputConnection.info).unwrap();
        if (bundle == null) {
            bundle = new Bundle();
        }
        else { final var obj2 = new Bundle(bundle);
            bundle = obj2;
        }
        bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
    }
    ClipData clipData = new ClipData(((content.ContentInfo) inputConnection.info).getDescription(), new ClipData.Item(((content.ContentInfo) inputConnection.info).getContentUri()));
    viewcontent.ContentBuilder builder;
    // API 31 and above use the platform-backed builder, while older versions use the compat one;
    // both receive source value 2.
    if (Build.VERSION.SDK_INT >= 31) {
        builder = new viewcontent.ContentBuilderApi31(clipData, 2);
    }
    else {
        builder = new viewcontent.ContentBuilderCompat(clipData, 2);
    }
    builder.setLinkUri(((content.ContentInfo) inputConnection.info).getLinkUri());
    builder.setExtras(bundle);
    // a null result means the view consumed all of the content
    return ViewSupport.receiveContent(view, builder.build()) == null;
  } private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) (e); }
}
