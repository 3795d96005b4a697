var greeting = "你好，世界";
function hello(){ return greeting + "中文测试内容"; }
