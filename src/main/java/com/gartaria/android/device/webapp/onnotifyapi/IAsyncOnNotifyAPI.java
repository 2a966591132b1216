/*
 * Declares the operations the web view's JavaScript bridge exposes: session and monitoring
 * control, com variable registration with reads and writes, and device, target and datalog
 * queries. In the implementation, the int results are start statuses, not the values asked for,
 * which arrive later through onNotify callbacks.
 */
package com.gartaria.android.device.webapp.onnotifyapi;

public interface IAsyncOnNotifyAPI {
    void stopMonitoring();

    void startMonitoring();

    int ShowToast(String s);

    int IsConnected();

    String GetLastErrorMsg();

    void ClearLastErrorMsg();

    boolean IsFatalError();

    int Login(String name, String password);

    int Logout();

    int GetCurrentProfileID();

    int GetProfileName(int profileId);

    int StartRefresh();

    int StopRefresh();

    /**
     * In the implementation the polling time is scaled by 100 when it is 2 or more.
     */
    int RegisterComVar(int id, int type, int numberOfWords, int pollingTime);

    int UnRegisterComVar(int id);

    int UnRegisterAll();

    /**
     * In the implementation, offset is a word index, and -1 selects the whole com variable.
     */
    int RegisterVar(String name, int id,  int offset);

    int UnRegisterVar(String name);

    /**
     * In the implementation, value is parsed as a decimal integer.
     */
    int SetVar(int id, String value);

    int SetArrayVar(int id, String[] values);

    int GetVar(String name);

    int GetCurrentHostProtocol();

    int GetHostProtocols();

    int GetTargetProtocols();

    int GetCurrentTargetProtocol();

    int ConnectTarget();

    int DisconnectTarget();

    int ResetTarget();

    int GetTargetName();

    int GetTargetConfigVersion();

    int GetTargetFirmwareVersion();

    int ResetGartaRia();

    int DatalogRun();

    int DatalogStop();

    int GetGartaRiaDatalogIsRunning();

    int GetGartaRiaErrorCode();

    int ResetGartaRiaErrorCode();

    int GetGartaRiaSerialNumber();

    int GetGartaRiaLocalPublicPwd();

    int GetGartaRiaModuleType();

    int GetGartaRiaModuleManufacturer();

    int GetGartaRiaFirmwareVersion();

    int GetGartaRiaMemoryFree();
}
