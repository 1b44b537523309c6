package standin.cloud;

/**
 * The one place where each area's handler file registers its methods (one line each).
 */
final class Handlers {
    static void registerAll(CloudServer server) {
        DeviceConfigHandler.register(server);
        StreamHandler.register(server);
        RnHandler.register(server);
        DeviceAddHandler.register(server);
        DeviceLabelHandler.register(server);
        DeviceHandler.register(server);
        AccountHandler.register(server);
        LiveHandler.register(server);
        DeviceSettingHandler.register(server);
        DeviceLogHandler.register(server);
        MessageHandler.register(server);
        RecordHandler.register(server);
        GroupHandler.register(server);
        HomeHandler.register(server);
        DeviceManageHandler.register(server);
        ValidCodeHandler.register(server);
        RingHandler.register(server);
        StorageHandler.register(server);
        WifiHandler.register(server);
        ImageCodeHandler.register(server);
    }
}
