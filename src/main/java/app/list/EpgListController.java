package app.list;

/**
 * The screen part that controls an EPG list; adapters and hosts keep it to ask it to reload.
 */
public interface EpgListController {
}
